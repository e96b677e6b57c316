package com.uu.uunavi.biz.map.offline;

import android.text.TextUtils;

import com.uu.view.ViewModule;
import com.uu.view.offline.OfflineManager2;

/**
 * 离线地图业务：启动时地图读取已下载的离线包；网络断开或不再是Wi-Fi时停下离线包的下载
 */
public class OfflineManager {

    private static OfflineManager instance;

    public static synchronized OfflineManager getInstance() {
        if (instance == null) {
            instance = new OfflineManager();
        }
        return instance;
    }

    // The packages downloaded before, under their data version, are read by the map again.
    public void refresh() {
        OfflineManager2 packages = ViewModule.getInstance().getOfflineManager();
        String version = packages.getDataVersion();
        if (!TextUtils.isEmpty(version)) {
            packages.refresh(version);
        }
    }

    // The network is gone or is no longer Wi-Fi: the package downloads stop, each keeping its
    // "_temp" file for the next download to go on from.
    public void onNetworkChanged() {
        ViewModule.getInstance().getOfflineManager().stop();
    }
}
