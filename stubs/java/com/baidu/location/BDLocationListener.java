/*
 * Stand-in for the Baidu location SDK's listener, which can't be had here: only the members the
 * app calls.
 */
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);

    void onReceivePoi(BDLocation location);
}
