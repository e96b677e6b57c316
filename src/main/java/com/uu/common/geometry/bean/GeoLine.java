package com.uu.common.geometry.bean;

public class GeoLine {
    public GeoPoint start;
    public GeoPoint end;

    public GeoLine(GeoPoint start, GeoPoint end) {
        this.start = start;
        this.end = end;
    }
}
