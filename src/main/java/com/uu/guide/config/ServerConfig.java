package com.uu.guide.config;

import com.uu.common.util.ServerAddress;

/**
 * 导航服务器地址（算路、电子眼），来自 assets 的 guide.properties
 */
public class ServerConfig {

    private static ServerConfig instance;

    private final String serverUrl = ServerAddress.fromAsset("guide.properties", "guide_url", "https://%s%s.mapservice.example");

    public static synchronized ServerConfig getInstance() {
        if (instance == null) {
            instance = new ServerConfig();
        }
        return instance;
    }

    public String getServerUrl() {
        return serverUrl;
    }
}
