package com.uu.guide.bean;

import com.uu.common.geometry.bean.GeoPoint;

/**
 * 导航定位点：位置、速度、方向，以及路网匹配的结果
 */
public class UFOInfo {

    private GeoPoint point;
    private float speed;
    private int bearing;
    // 1 when the bearing is known
    private int directionStatus;
    private String provider;
    private String model;
    // 1 on the road, 2 off the road while moving, 0 off the road, 3 not matched
    private int matchType;
    private byte nrc = 6;
    private byte fow;
    private byte construct;
    private boolean routePrepared;

    public GeoPoint getPoint() {
        return point;
    }

    public void setPoint(GeoPoint point) {
        this.point = point;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public int getBearing() {
        return bearing;
    }

    public void setBearing(int bearing) {
        this.bearing = bearing;
        this.directionStatus = 1;
    }

    public int getDirectionStatus() {
        return directionStatus;
    }

    // the fix's provider
    public void setProvider(String provider) {
        this.provider = provider;
    }

    // the matcher's model
    public void setModel(String model) {
        this.model = model;
    }

    public int getMatchType() {
        return matchType;
    }

    public void setMatchType(int matchType) {
        this.matchType = matchType;
    }

    // on the road
    public boolean isMatched() {
        return matchType == 1;
    }

    // the road class: 0 expressway, 1 national or provincial road, 2 city road, 6 unknown
    public byte getNrc() {
        return nrc;
    }

    public void setNrc(byte nrc) {
        this.nrc = nrc;
    }

    public byte getFow() {
        return fow;
    }

    public void setFow(byte fow) {
        this.fow = fow;
    }

    public byte getConstruct() {
        return construct;
    }

    public void setConstruct(byte construct) {
        this.construct = construct;
    }

    // whether the matcher has the route
    public void setRoutePrepared(boolean routePrepared) {
        this.routePrepared = routePrepared;
    }
}
