package com.uu.uunavi.biz.location;

import android.location.Location;

/**
 * 定位点变化的监听，在界面线程上调用
 */
public interface LocationChangeListener {

    void onLocationChanged(Location location);
}
