/*
 * Stand-in for the Baidu map SDK's coordinate pair, which can't be had here: only the members the
 * app calls.
 */
package com.baidu.mapapi.model;

public class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
