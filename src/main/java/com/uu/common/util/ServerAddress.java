package com.uu.common.util;

import android.util.Log;

import com.uu.common.CommonModule;

import java.io.InputStream;
import java.util.Properties;

/**
 * A server's base URL: the system property uu.server where it is set (the replacement servers
 * on this machine), else hostFormat filled with the host named by the key in the asset
 * .properties file and, but for the simple version, "-t" (the test hosts).
 */
public class ServerAddress {

    public static String fromAsset(String asset, String key, String hostFormat) {
        InputStream in = null;
        try {
            in = CommonModule.getInstance().getContext().getAssets().open(asset);
            Properties p = new Properties();
            p.load(in);
            String test = CommonModule.getInstance().isSimpleVersion() ? "" : "-t";
            return System.getProperty("uu.server", String.format(hostFormat, p.get(key), test));
        } catch (Exception e) {
            Log.e(ServerAddress.class.toString(), "can't read " + asset, e);
            return null;
        } finally {
            Closer.closeQuietly(in);
        }
    }
}
