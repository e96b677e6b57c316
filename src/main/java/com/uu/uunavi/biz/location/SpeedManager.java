package com.uu.uunavi.biz.location;

import android.location.Location;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 当前速度：取自每个定位点，单位公里/小时；定位点没有速度时为 0
 */
public class SpeedManager {

    private static SpeedManager instance;

    private final List<SpeedChangeListener> listeners = new CopyOnWriteArrayList<SpeedChangeListener>();
    private volatile float speed;

    public static synchronized SpeedManager getInstance() {
        if (instance == null) {
            instance = new SpeedManager();
        }
        return instance;
    }

    private SpeedManager() {
        LocationManager.getInstance().addLocationChangeListener(new LocationChangeListener() {
            @Override
            public void onLocationChanged(Location location) {
                // metres per second to km/h
                speed = location.hasSpeed() ? location.getSpeed() * 3600 / 1000 : 0;
                for (SpeedChangeListener listener : listeners) {
                    listener.onSpeedChanged();
                }
            }
        });
    }

    public float getSpeed() {
        return speed;
    }

    public void addSpeedChangeListener(SpeedChangeListener listener) {
        listeners.add(listener);
    }

    public void removeSpeedChangeListener(SpeedChangeListener listener) {
        listeners.remove(listener);
    }
}
