/*
 * Singleton that reads rm.properties from the app assets when it is created and builds the map
 * server base URL from it. A uu.server system property overrides the built URL, and loadConfig can
 * be called again to retry after a failed read.
 */
package com.uu.rm.config;

import android.util.Log;

import com.uu.common.CommonModule;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class ServerConfig {
	private static volatile ServerConfig instance;
	private String baseUrl;

	public static ServerConfig getInstance() {
		if (instance == null) {
			synchronized (ServerConfig.class) {
				if (instance == null) {
					instance = new ServerConfig();
				}
			}
		}
		return instance;
	}

	public final String getBaseUrl() {
		return baseUrl;
	}

	private ServerConfig() {
		loadConfig();
	}

	public final void loadConfig() {
		// load config
		InputStream stream = null;
		try {
			stream = CommonModule.getInstance().getContext().getAssets()
					.open("rm.properties");
			Properties properties = new Properties();
			properties.load(stream);
			String temp = "";
			if (!CommonModule.getInstance().isSimpleVersion()) {
				temp = "-t";
			}
			baseUrl = System.getProperty("uu.server", String.format("https://%s%s.mapservice.example", properties.get("rm_url"), temp));
		} catch (Exception e) {
			e.printStackTrace();
			// On failure baseUrl keeps its previous value, which is null on the first load.
			Log.e(ServerConfig.class.toString(), "Configure#initConfigure occor Exception");
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
