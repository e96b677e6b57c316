package com.uu.guide.server.bean;

import com.uu.common.geometry.bean.GeoPoint;

/**
 * 一级分级坐标串（路线概览的形状点）
 */
public class DrivingRouteHighScalePos {

    private int level;
    private GeoPoint[] points;

    public void setLevel(int level) {
        this.level = level;
    }

    public GeoPoint[] getPoints() {
        return points;
    }

    public void setPoints(GeoPoint[] points) {
        this.points = points;
    }
}
