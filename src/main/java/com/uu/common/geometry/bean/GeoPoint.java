package com.uu.common.geometry.bean;

/**
 * 地理坐标点，经纬度单位为 1/2560 秒
 */
public class GeoPoint {
    public int latitude;
    public int longitude;

    public GeoPoint(int latitude, int longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public GeoPoint(GeoPoint point) {
        this(point.latitude, point.longitude);
    }

    public void set(GeoPoint point) {
        latitude = point.latitude;
        longitude = point.longitude;
    }

    // (0, 0) 表示未设置
    public boolean isValid() {
        return latitude != 0 || longitude != 0;
    }
}
