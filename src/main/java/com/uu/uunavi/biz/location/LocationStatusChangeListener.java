package com.uu.uunavi.biz.location;

/**
 * 定位状态变化的监听（状态值见 LocationManager.getLocationStatus），在界面线程上调用
 */
public interface LocationStatusChangeListener {

    void onLocationStatusChanged(int status);
}
