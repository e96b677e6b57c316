package com.uu.location.config;

import com.uu.common.util.ServerAddress;

/**
 * 定位服务器地址，来自 assets 的 location.properties
 */
public class LocationConfig {

    private static LocationConfig instance;

    private final String serverUrl = ServerAddress.fromAsset("location.properties", "location_url", "https://%s%s.location.example");

    public static synchronized LocationConfig getInstance() {
        if (instance == null) {
            instance = new LocationConfig();
        }
        return instance;
    }

    public String getServerUrl() {
        return serverUrl;
    }
}
