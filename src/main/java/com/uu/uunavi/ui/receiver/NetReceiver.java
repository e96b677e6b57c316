/*
 * Forwards network-change broadcasts to OfflineManager.onNetworkChanged, but skips the call when
 * the network provider reports state 2 and a Wi-Fi connection at once; any other state always
 * forwards.
 */
package com.uu.uunavi.ui.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.uu.common.hardware.ProviderFactory;
import com.uu.uunavi.biz.map.offline.OfflineManager;

/**
 * 离线广播接收者
 */
public class NetReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        if (ProviderFactory.getInstance().getNetworkProvider().getNetworkState() == 2) {
            boolean isWiFi = ProviderFactory.getInstance().getNetworkProvider().isWifi();
            if (!isWiFi) {
                OfflineManager.getInstance().onNetworkChanged();
            }
        } else {
            OfflineManager.getInstance().onNetworkChanged();
        }

    }

}
