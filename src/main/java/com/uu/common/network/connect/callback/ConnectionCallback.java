/*
 * Reports whether a connection is established and exposes its ConnectionResult.
 */
package com.uu.common.network.connect.callback;

import com.uu.common.network.connect.ConnectionResult;

/**
 * 通用连接回调
 */

public interface ConnectionCallback {
    boolean isConnected();
    ConnectionResult getResult();
}
