/*
 * Stand-in for the Baidu location SDK's result, which can't be had here: a fix taken from an
 * android.location.Location, with only the members the app calls.
 */
package com.baidu.location;

import android.location.Location;
import android.location.LocationManager;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BDLocation {

    public static final int TypeGpsLocation = 61;
    private static final int TYPE_NETWORK_LOCATION = 161;

    private final Location location;

    BDLocation(Location location) {
        this.location = location;
    }

    public double getLatitude() {
        return location.getLatitude();
    }

    public double getLongitude() {
        return location.getLongitude();
    }

    public float getRadius() {
        return location.getAccuracy();
    }

    public float getDerect() {
        return location.getBearing();
    }

    public float getSpeed() {
        return location.getSpeed();
    }

    public String getTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(location.getTime()));
    }

    public int getLocType() {
        return LocationManager.GPS_PROVIDER.equals(location.getProvider()) ? TypeGpsLocation : TYPE_NETWORK_LOCATION;
    }
}
