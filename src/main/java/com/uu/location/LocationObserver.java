package com.uu.location;

import android.location.Location;
import android.os.Bundle;

/**
 * 定位结果、状态和错误的接收者
 */
public interface LocationObserver {

    void onLocationChanged(Location location);

    void onStatusChanged(String provider, int status, Bundle extras);

    void onProviderEnabled(String provider);

    void onProviderDisabled(String provider);

    void onError(Exception error);

    // LocationModule.stop 时调用
    void onStop();
}
