/*
 * Reads the area service base URL and etag from the bundled area.properties asset once, when the
 * shared instance is first requested.
 */
package uu.com.area.config;

import android.content.Context;
import android.util.Log;

import com.uu.common.CommonModule;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class AreaConfig {

	/**
	 * Volatile so that a thread skipping the lock still sees a fully built instance.
	 */
	private static volatile AreaConfig instance;

	private String baseUrl;

	private String etag;

	public static AreaConfig getInstance() {
		if (instance == null) {
			synchronized (AreaConfig.class)
			{
				// A second check under the lock keeps two racing threads from both constructing.
				if (instance == null) {
					instance = new AreaConfig();
				}
			}
		}
		return instance;
	}

	public final String getBaseUrl() {
		return baseUrl;
	}

	public final String getEtag() {
		return etag;
	}

	private AreaConfig() {
		// 初始化配置文件
		Context context = CommonModule.getInstance().getContext();
		InputStream in = null;
		try {
			in = context.getAssets().open("area.properties");
			Properties p = new Properties();
			p.load(in);
			String isrelease = CommonModule.getInstance().isSimpleVersion() ? "" : "-t";
			baseUrl = System.getProperty("uu.server", String.format("https://%s%s.area-service.example", p.get("area_url"),isrelease));
			etag = (String) p.get("area_etag");
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(AreaConfig.class.toString(), "Configure#initConfigure occor Exception");
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
