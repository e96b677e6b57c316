package com.uu.guide.bean;

import com.uu.common.geometry.bean.GeoPoint;

/**
 * 算路途经点：位置与名称
 */
public class RouteCalcPassPoint {

    private GeoPoint point;
    // sent URL-encoded in the request, so not null ("" when unnamed)
    private String name;

    public RouteCalcPassPoint(GeoPoint point, String name) {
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
