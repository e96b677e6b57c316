package com.uu.guide.server.bean;

import com.uu.common.geometry.bean.GeoRect;

/**
 * 驾车路线全程信息：名称词条、长度与时间、范围、分级坐标串
 */
public class DrivingRouteAllRouteInfo {

    // the route name, in up to four words
    private String firstWord;
    private String secondWord;
    private String thirdWord;
    private String fourthWord;
    private short coordEncryptNum;
    private int nodeCount;
    // metres
    private int length;
    // seconds
    private int routeTime;
    private GeoRect bounds;
    private DrivingRouteHighScalePos[] highScalePositions;
    private int routeType;
    private int trafficInfo;
    private int tollFee;

    public void setFirstWord(String firstWord) {
        this.firstWord = firstWord;
    }

    public void setSecondWord(String secondWord) {
        this.secondWord = secondWord;
    }

    public void setThirdWord(String thirdWord) {
        this.thirdWord = thirdWord;
    }

    public void setFourthWord(String fourthWord) {
        this.fourthWord = fourthWord;
    }

    // the words that are set, in order
    public String getRouteName() {
        StringBuilder name = new StringBuilder();
        for (String word : new String[]{firstWord, secondWord, thirdWord, fourthWord}) {
            if (word != null) {
                name.append(word);
            }
        }
        return name.toString();
    }

    public void setCoordEncryptNum(short coordEncryptNum) {
        this.coordEncryptNum = coordEncryptNum;
    }

    public void setNodeCount(int nodeCount) {
        this.nodeCount = nodeCount;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public int getRouteTime() {
        return routeTime;
    }

    public void setRouteTime(int routeTime) {
        this.routeTime = routeTime;
    }

    public GeoRect getBounds() {
        return bounds;
    }

    public void setBounds(GeoRect bounds) {
        this.bounds = bounds;
    }

    public DrivingRouteHighScalePos[] getHighScalePositions() {
        return highScalePositions;
    }

    public void setHighScalePositions(DrivingRouteHighScalePos[] highScalePositions) {
        this.highScalePositions = highScalePositions;
    }

    public int getRouteType() {
        return routeType;
    }

    public int getTrafficInfo() {
        return trafficInfo;
    }

    public int getTollFee() {
        return tollFee;
    }
}
