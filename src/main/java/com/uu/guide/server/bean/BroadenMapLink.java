package com.uu.guide.server.bean;

import com.uu.common.geometry.bean.GeoPoint;

/**
 * 路口放大图中的一条道路线
 */
public class BroadenMapLink {

    private GeoPoint[] points;

    public GeoPoint[] getPoints() {
        return points;
    }

    public void setPoints(GeoPoint[] points) {
        this.points = points;
    }
}
