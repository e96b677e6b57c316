package com.uu.location.config;

import android.util.Log;

import com.uu.common.CommonModule;
import com.uu.common.util.Closer;

import java.io.InputStream;
import java.util.Properties;

/**
 * 定位服务器地址，来自 assets 的 location.properties
 */
public class LocationConfig {

    private static LocationConfig instance;

    private String serverUrl;

    public static synchronized LocationConfig getInstance() {
        if (instance == null) {
            instance = new LocationConfig();
        }
        return instance;
    }

    private LocationConfig() {
        InputStream in = null;
        try {
            in = CommonModule.getInstance().getContext().getAssets().open("location.properties");
            Properties p = new Properties();
            p.load(in);
            String test = CommonModule.getInstance().isSimpleVersion() ? "" : "-t";
            serverUrl = System.getProperty("uu.server", String.format("https://%s%s.location.example", p.get("location_url"), test));
        } catch (Exception e) {
            Log.e(LocationConfig.class.toString(), "Configure#initConfigure occor Exception", e);
        } finally {
            Closer.closeQuietly(in);
        }
    }

    public String getServerUrl() {
        return serverUrl;
    }
}
