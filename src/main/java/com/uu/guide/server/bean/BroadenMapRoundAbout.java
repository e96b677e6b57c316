package com.uu.guide.server.bean;

import com.uu.common.geometry.bean.GeoPoint;

/**
 * 路口放大图中的环岛：半径与形状点
 */
public class BroadenMapRoundAbout {

    private short radius;
    private GeoPoint[] points;
    private short roadType;

    public void setRadius(short radius) {
        this.radius = radius;
    }

    public GeoPoint[] getPoints() {
        return points;
    }

    public void setPoints(GeoPoint[] points) {
        this.points = points;
    }

    // not in the reply: always 0
    public short getRoadType() {
        return roadType;
    }
}
