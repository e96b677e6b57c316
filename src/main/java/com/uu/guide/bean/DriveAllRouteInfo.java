package com.uu.guide.bean;

import com.uu.common.geometry.bean.GeoPoint;

import java.util.ArrayList;

/**
 * 路线全程信息：范围、时间与距离、名称，以及开始与到达的提示语
 */
public class DriveAllRouteInfo {

    // the distance before the destination at which arrival is announced, in metres
    private static final int WARN_LENGTH = 50;
    private static int lastRouteId;

    private GeoPoint topLeft;
    private GeoPoint bottomRight;
    // seconds
    private int time;
    // metres
    private int distance;
    private int routeType;
    private String routeLabel;
    private String routeName;
    private int trafficInfo;
    private int tollFee;
    private ArrayList<GeoPoint> highScalePoints;
    private int warnLength;
    private int routeId;

    public void setTopLeft(GeoPoint topLeft) {
        this.topLeft = topLeft;
    }

    // the top left corner
    public GeoPoint getTopLeft() {
        return topLeft;
    }

    public void setBottomRight(GeoPoint bottomRight) {
        this.bottomRight = bottomRight;
    }

    // the bottom right corner
    public GeoPoint getBottomRight() {
        return bottomRight;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getTotalTime() {
        return time;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getTotalDistance() {
        return distance;
    }

    public void setRouteType(int routeType) {
        this.routeType = routeType;
    }

    public void setRouteLabel(String routeLabel) {
        this.routeLabel = routeLabel;
    }

    public void setRouteName(String routeName) {
        this.routeName = routeName;
    }

    public void setTrafficInfo(int trafficInfo) {
        this.trafficInfo = trafficInfo;
    }

    public void setTollFee(int tollFee) {
        this.tollFee = tollFee;
    }

    public void setHighScalePoints(ArrayList<GeoPoint> highScalePoints) {
        this.highScalePoints = highScalePoints;
    }

    /**
     * Readies a newly calculated route: its id and the arrival warn length.
     */
    public void initialize() {
        synchronized (DriveAllRouteInfo.class) {
            routeId = ++lastRouteId;
        }
        warnLength = WARN_LENGTH;
    }

    public int getRouteId() {
        return routeId;
    }

    public int getWarnLength() {
        return warnLength;
    }

    // the words spoken when guidance starts
    public String getStartVoiceText() {
        return "开始导航，全程约" + Math.max(1, Math.round(distance / 1000f)) + "公里，预计需要" + Math.max(1, Math.round(time / 60f)) + "分钟";
    }

    // the words spoken on arrival
    public String getArrivalVoiceText() {
        return "已到达目的地附近，本次导航结束";
    }
}
