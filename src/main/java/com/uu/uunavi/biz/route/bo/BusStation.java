package com.uu.uunavi.biz.route.bo;

import com.uu.common.geometry.bean.GeoPoint;

/**
 * 公交（地铁）站：站名与位置
 */
public class BusStation {

    private final String name;
    private final GeoPoint geoPoint;

    public BusStation(String name, GeoPoint geoPoint) {
        this.name = name;
        this.geoPoint = geoPoint;
    }

    public String getName() {
        return name;
    }

    public GeoPoint getGeoPoint() {
        return geoPoint;
    }
}
