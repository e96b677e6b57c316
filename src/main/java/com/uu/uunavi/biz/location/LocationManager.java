package com.uu.uunavi.biz.location;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.uu.common.beans.LocationInt;
import com.uu.location.LocationModule;
import com.uu.location.cell.LocationObserverAdapter;
import com.uu.rm.RouteMatchModule;

/**
 * 定位管理：定位模块的定位点交给路网匹配，匹配后的定位点即是应用的当前位置
 */
public class LocationManager {

    private static LocationManager instance;

    private volatile LocationInt lastLocation;

    public static synchronized LocationManager getInstance() {
        if (instance == null) {
            instance = new LocationManager();
        }
        return instance;
    }

    private LocationManager() {
        LocationModule.getInstance().addObserver(new LocationObserverAdapter() {
            @Override
            public void onLocationChanged(Location location) {
                RouteMatchModule.getInstance().onLocationChanged(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }

            @Override
            public void onError(Exception error) {
            }
        });
        RouteMatchModule.getInstance().addListener(new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                lastLocation = new LocationInt(location);
            }
        });
    }

    // The newest matched fix, null before the first.
    public LocationInt getLastLocation() {
        return lastLocation;
    }

    public void startLocating() {
        LocationModule.getInstance().start();
        LocationModule.getInstance().startGps();
        LocationModule.getInstance().startNetwork();
        RouteMatchModule.getInstance().start();
    }

    public void stopLocating() {
        LocationModule.getInstance().stop();
        RouteMatchModule.getInstance().stop();
    }
}
