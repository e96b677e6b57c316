package com.uu.uunavi.biz.mine;

import com.uu.common.json.JsonHelper;
import com.uu.common.util.CopyFile;
import com.uu.common.util.ExStorageFileConfig;
import com.uu.uunavi.biz.config.ServerConfig;
import com.uu.uunavi.biz.config.ServerRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 省市数据的更新：向省市数据服务器取比本机新的违章查询省市数据和天气查询城市数据。本机数据的版本
 * 记在全局配置（ExStorageFileConfig.getGlobalConfigPath()）的 android 对象中，键 violation、weather。
 * 在调用线程上同步执行。
 */
public class ServerDataProvider {

    // The version of the data of each kind fetched last, recorded as the device's once it is in use.
    private static final Map<String, Integer> fetched = new HashMap<String, Integer>();

    private ServerDataProvider() {
    }

    /**
     * 违章查询的省市数据（JSON 数组文本）；服务器上的不比本机的新或取不到时为 null
     */
    public static String fetchViolationAreas() {
        return fetch("violation");
    }

    /**
     * 天气查询的城市数据（JSON 数组文本）；服务器上的不比本机的新或取不到时为 null
     */
    public static String fetchWeatherAreas() {
        return fetch("weather");
    }

    // GET /area/{kind}?version=N answers {"version"} and, when newer than N, {"areas": [...]}.
    private static String fetch(String kind) {
        JSONObject answer = ServerRequest.getJson(ServerConfig.getAreaUrl() + "/area/" + kind + "?version=" + localVersion(kind));
        JSONArray areas = answer == null ? null : answer.optJSONArray("areas");
        if (areas == null) {
            return null;
        }
        synchronized (fetched) {
            fetched.put(kind, answer.optInt("version"));
        }
        return areas.toString();
    }

    /**
     * 取到的该类数据已换上后调用：记下它的版本为本机数据的版本
     *
     * @param kind violation 或 weather
     */
    public static void saveVersion(String kind) {
        Integer version;
        synchronized (fetched) {
            version = fetched.remove(kind);
        }
        if (version == null) {
            return;
        }
        JSONObject config = globalConfig();
        try {
            config.getJSONObject("android").put(kind, version.intValue());
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        CopyFile.writeText(ExStorageFileConfig.getGlobalConfigPath(), config.toString());
    }

    // The device's version of that kind of data, 0 when it has none.
    private static int localVersion(String kind) {
        return globalConfig().optJSONObject("android").optInt(kind);
    }

    private static JSONObject globalConfig() {
        String text = CopyFile.readText(ExStorageFileConfig.getGlobalConfigPath());
        JSONObject config = text == null ? null : JsonHelper.parseObject(text);
        if (config == null) {
            config = new JSONObject();
        }
        if (config.optJSONObject("android") == null) {
            try {
                config.put("android", new JSONObject());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return config;
    }
}
