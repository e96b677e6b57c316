package com.uu.guide.bean;

import com.uu.common.geometry.bean.GeoPoint;

/**
 * 算路终点停车场：位置与名称
 */
public class RouteCalcParkPoint {

    private GeoPoint point;
    // sent URL-encoded in the request, so not null ("" when unnamed)
    private String name;

    public RouteCalcParkPoint(GeoPoint point, String name) {
        this.point = point;
        this.name = name;
    }

    public GeoPoint getPoint() {
        return point;
    }

    public String getName() {
        return name;
    }
}
