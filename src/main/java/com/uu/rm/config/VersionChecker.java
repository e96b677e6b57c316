/*
 * Tracks the map-matching data version and notices when the server publishes a new one. The
 * constructor takes the stored version from shared preferences and falls back to rm_version in the
 * bundled properties. startVersionCheck asks the server on a background thread. A differing value
 * is adopted, reported to RouteMatchModule, and saved back to the preferences.
 */
package com.uu.rm.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.uu.common.json.JsonHelper;
import com.uu.common.network.connect.ConnectionException;
import com.uu.common.network.connect.ConnectionRequestBuilder;
import com.uu.common.network.connect.ConnectionResult;
import com.uu.rm.RouteMatchModule;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class VersionChecker {

	/**
	 * Set after the first successful response, so later checks on the same instance send no
	 * request.
	 */
	private boolean versionChecked;
	private Context context;
	public String mmVersion;

	public VersionChecker(Context context) {
		this.context = context;

		//get dbVersion
		mmVersion = this.context.getSharedPreferences("data_version", 0).getString("mm_version", "");
		if (TextUtils.isEmpty(mmVersion)) {
			// load config
			InputStream stream = null;
			try {
				stream = context.getAssets().open("rm.properties");
				Properties properties = new Properties();
				properties.load(stream);
				mmVersion = (String) properties.get("rm_version");
			} catch (Exception e) {
				e.printStackTrace();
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

	public final void startVersionCheck() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					boolean change = false;
					if (!versionChecked) {

						String serverUrl = ServerConfig.getInstance()
								.getBaseUrl();
						// A base URL that is null, empty or "null" triggers a fresh config read
						// before giving up.
						if (serverUrl == null || serverUrl.equals("")
								|| serverUrl.equals("null")) {
							ServerConfig.getInstance().loadConfig();
							serverUrl = ServerConfig.getInstance().getBaseUrl();
						}
						if (serverUrl == null) {
							return;
						}
						String url = serverUrl + "/soul/map/versions/mm";

						ConnectionResult result = new ConnectionRequestBuilder()
								.setUrl(url)
								.useGet()
								.build().execute();
						if (result.isSuccess()) {
							if (result.isStatusOk()) {
								versionChecked = true;
								String json;
								json = result.getContent();
								String mm = JsonHelper.getString(json, "mm", "");
								// A null mmVersion skips the comparison. If the server omits "mm",
								// the empty default counts as a change and is reported, but the
								// empty value is not saved.
								if (mmVersion != null && !mmVersion.equals(mm)) {
									change = true;
									mmVersion = mm;
									RouteMatchModule.getInstance().onDataVersionChanged();
								}
							}
						}

					}
					if (change) {

						// commit dbversion
						SharedPreferences.Editor editor = context
								.getSharedPreferences("data_version", 0).edit();
						if (!TextUtils.isEmpty(mmVersion)) {
							editor.putString("mm_version", mmVersion);
						}
						// commit writes synchronously on this background thread.
						editor.commit();
					}


				} catch (ConnectionException e) {
					// Only connection errors are caught; any other exception ends the thread.
					e.printStackTrace();
				}
			}
		}).start();
	}

}
