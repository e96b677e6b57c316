package com.uu.uunavi.biz.location;

import android.location.GpsStatus;

/**
 * GPS卫星状态变化的监听，在界面线程上调用
 */
public interface LocationGpsChangeListener {

    void onGpsStatusChanged(GpsStatus gpsStatus);
}
