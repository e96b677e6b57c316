package com.uu.uunavi.biz.location;

import android.content.Context;
import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.uu.common.CommonModule;
import com.uu.common.beans.LocationInt;
import com.uu.location.LocationModule;
import com.uu.location.cell.LocationObserverAdapter;
import com.uu.rm.RouteMatchModule;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 定位管理：定位模块的定位点交给路网匹配，匹配后的定位点即是应用的当前位置。定位点、定位状态和
 * GPS卫星状态的监听都在界面线程上调用。
 */
public class LocationManager {

    private static LocationManager instance;

    private volatile LocationInt lastLocation;
    // 0 未定位，1 定位成功，3 定位中
    private volatile int locationStatus = 0;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<LocationChangeListener> locationListeners = new CopyOnWriteArrayList<LocationChangeListener>();
    private final List<LocationGpsChangeListener> gpsListeners = new CopyOnWriteArrayList<LocationGpsChangeListener>();
    private final List<LocationStatusChangeListener> statusListeners = new CopyOnWriteArrayList<LocationStatusChangeListener>();

    // Registered with the main looper's handler, so the satellites arrive on the UI thread.
    private final GnssStatus.Callback gnssCallback = new GnssStatus.Callback() {
        @Override
        public void onSatelliteStatusChanged(GnssStatus status) {
            GpsStatus gpsStatus = GpsStatus.create(status, 0);
            for (LocationGpsChangeListener listener : gpsListeners) {
                listener.onGpsStatusChanged(gpsStatus);
            }
        }
    };

    public static synchronized LocationManager getInstance() {
        if (instance == null) {
            instance = new LocationManager();
        }
        return instance;
    }

    private LocationManager() {
        LocationModule.getInstance().addObserver(new LocationObserverAdapter() {
            @Override
            public void onLocationChanged(final Location location) {
                RouteMatchModule.getInstance().onLocationChanged(location);
                setLocationStatus(1);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (LocationChangeListener listener : locationListeners) {
                            listener.onLocationChanged(location);
                        }
                    }
                });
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

    // The newest fix handed to road matching, of any provider; null before the first.
    public LocationInt getCurrentLocation() {
        return RouteMatchModule.getInstance().getCurrentLocation();
    }

    // The bearing of the newest fix in degrees; -1 when it has none, 0 before the first fix.
    public short getBearing() {
        LocationInt current = getCurrentLocation();
        return current == null ? 0 : current.bearing;
    }

    public int getLocationStatus() {
        return locationStatus;
    }

    private synchronized void setLocationStatus(final int status) {
        if (locationStatus != status) {
            locationStatus = status;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (LocationStatusChangeListener listener : statusListeners) {
                        listener.onLocationStatusChanged(status);
                    }
                }
            });
        }
    }

    private static android.location.LocationManager systemLocationManager() {
        return (android.location.LocationManager) CommonModule.getInstance().getContext()
                .getSystemService(Context.LOCATION_SERVICE);
    }

    public void startLocating() {
        LocationModule.getInstance().start();
        LocationModule.getInstance().startGps();
        LocationModule.getInstance().startNetwork();
        RouteMatchModule.getInstance().start();
        try {
            systemLocationManager().registerGnssStatusCallback(gnssCallback, mainHandler);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        // a fix already held stays valid while locating goes on
        setLocationStatus(locationStatus == 1 ? 1 : 3);
    }

    public void stopLocating() {
        LocationModule.getInstance().stop();
        RouteMatchModule.getInstance().stop();
        systemLocationManager().unregisterGnssStatusCallback(gnssCallback);
        setLocationStatus(0);
    }

    public void addLocationChangeListener(LocationChangeListener listener) {
        locationListeners.add(listener);
    }

    public void removeLocationChangeListener(LocationChangeListener listener) {
        locationListeners.remove(listener);
    }

    public void addGpsChangeListener(LocationGpsChangeListener listener) {
        gpsListeners.add(listener);
    }

    public void removeGpsChangeListener(LocationGpsChangeListener listener) {
        gpsListeners.remove(listener);
    }

    public void addLocationStatusChangeListener(LocationStatusChangeListener listener) {
        statusListeners.add(listener);
    }

    public void removeLocationStatusChangeListener(LocationStatusChangeListener listener) {
        statusListeners.remove(listener);
    }
}
