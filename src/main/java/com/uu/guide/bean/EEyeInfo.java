package com.uu.guide.bean;

import com.uu.common.geometry.bean.GeoPoint;

/**
 * 电子眼：位置、拍摄方向、类型与限速
 */
public class EEyeInfo {

    private GeoPoint point;
    // degrees clockwise from north
    private int heading;
    // 0 camera, 1-3 red light, 4-6 speed, 7-8 mobile, 11-15 violation
    private int type;
    // km/h
    private int speedLimit;
    // 1 server, 2 added by the user, 4 other
    private int source;
    private int roadLevel;
    private int subType;

    public GeoPoint getPoint() {
        return point;
    }

    public void setPoint(GeoPoint point) {
        this.point = point;
    }

    public int getHeading() {
        return heading;
    }

    public void setHeading(int heading) {
        this.heading = heading;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSpeedLimit() {
        return speedLimit;
    }

    public void setSpeedLimit(int speedLimit) {
        this.speedLimit = speedLimit;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public void setRoadLevel(int roadLevel) {
        this.roadLevel = roadLevel;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    // A camera is known by where it stands.
    public String getId() {
        return point == null ? null : point.longitude + "," + point.latitude;
    }

    public EEyeInfo copy() {
        EEyeInfo copy = new EEyeInfo();
        copy.point = point == null ? null : new GeoPoint(point);
        copy.heading = heading;
        copy.type = type;
        copy.speedLimit = speedLimit;
        copy.source = source;
        copy.roadLevel = roadLevel;
        copy.subType = subType;
        return copy;
    }
}
