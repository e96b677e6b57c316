package com.uu.location;

import android.location.LocationListener;

/**
 * 定位监听器及其通知条件
 */
public abstract class LocationListenerEx {
    public LocationListener listener;
    public int thresholdTime; // 秒
    public int thresholdDistance; // 米
    public int interval; // 最小通知间隔
}
