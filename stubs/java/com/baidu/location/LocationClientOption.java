/*
 * Stand-in for the Baidu location SDK's options, which can't be had here: the app's settings are
 * accepted and not used.
 */
package com.baidu.location;

public class LocationClientOption {

    public void setOpenGps(boolean openGps) {
    }

    public void setCoorType(String coorType) {
    }

    public void setPriority(int priority) {
    }

    public void setProdName(String prodName) {
    }

    public void setServiceName(String serviceName) {
    }

    public void setScanSpan(int scanSpan) {
    }
}
