package com.uu.guide.bean;

import com.uu.common.geometry.bean.GeoPoint;

/**
 * 电子眼：位置、拍摄方向、类型与限速
 */
public class EEyeInfo {

    private GeoPoint position;
    // degrees clockwise from north
    private int heading;
    // 0 camera, 1-3 red light, 4-6 speed, 7-8 mobile, 11-15 violation
    private int type;
    // km/h
    private int speedLimit;
    // 1 server, 2 added by the user, 4 other
    private int source;

    public GeoPoint getPosition() {
        return position;
    }

    public void setPosition(GeoPoint position) {
        this.position = position;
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

    public EEyeInfo copy() {
        EEyeInfo copy = new EEyeInfo();
        copy.position = position == null ? null : new GeoPoint(position);
        copy.heading = heading;
        copy.type = type;
        copy.speedLimit = speedLimit;
        copy.source = source;
        return copy;
    }
}
