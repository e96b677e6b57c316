package com.uu.uunavi.biz.map.offline;

/**
 * 离线地图业务。离线包只经由离线地图界面下载，界面尚无，故网络变化时没有进行中的下载要停
 */
public class OfflineManager {

    private static OfflineManager instance;

    public static synchronized OfflineManager getInstance() {
        if (instance == null) {
            instance = new OfflineManager();
        }
        return instance;
    }

    // The network is gone or is no longer Wi-Fi.
    public void onNetworkChanged() {
    }
}
