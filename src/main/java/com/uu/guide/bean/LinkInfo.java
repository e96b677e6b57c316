package com.uu.guide.bean;

import com.uu.common.geometry.bean.GeoPoint;

/**
 * 路线的一段link：起点、在形状点中的范围、长度与道路等级
 */
public class LinkInfo {

    private int index;
    private GeoPoint startPoint;
    private int shapeStart;
    private int shapeCount;
    // metres of the link
    private int length;
    // metres and seconds from the start to the link's end
    private int endDistance;
    private int totalTime;
    private short nrc;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setStartPoint(GeoPoint startPoint) {
        this.startPoint = startPoint;
    }

    public int getShapeStart() {
        return shapeStart;
    }

    public void setPointOffset(int shapeStart) {
        this.shapeStart = shapeStart;
    }

    public int getShapeCount() {
        return shapeCount;
    }

    public void setPointCount(int shapeCount) {
        this.shapeCount = shapeCount;
    }

    public int getLength() {
        return length;
    }

    public void setDistance(int length) {
        this.length = length;
    }

    public int getEndDistance() {
        return endDistance;
    }

    public void setTotalDistance(int endDistance) {
        this.endDistance = endDistance;
    }

    public void setTotalTime(int totalTime) {
        this.totalTime = totalTime;
    }

    public short getNrc() {
        return nrc;
    }

    public void setRoadType(short nrc) {
        this.nrc = nrc;
    }
}
