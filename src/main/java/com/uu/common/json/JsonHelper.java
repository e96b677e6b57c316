package com.uu.common.json;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * org.json 的读取辅助：出错时返回 null 或给定的默认值
 */
public class JsonHelper {

    public static JSONArray parseArray(String json) {
        try {
            return new JSONArray(json);
        } catch (Exception e) {
            return null;
        }
    }

    public static JSONObject parseObject(String json) {
        try {
            return new JSONObject(json);
        } catch (Exception e) {
            return null;
        }
    }

    public static JSONObject getObject(JSONArray array, int index) {
        return array == null ? null : array.optJSONObject(index);
    }

    public static JSONArray getArray(JSONObject object, String name) {
        return object == null ? null : object.optJSONArray(name);
    }

    public static String getString(JSONObject object, String name, String def) {
        return hasValue(object, name) ? object.optString(name, def) : def;
    }

    public static String getString(String json, String name, String def) {
        return getString(parseObject(json), name, def);
    }

    public static int getInt(JSONObject object, String name, int def) {
        return object == null ? def : object.optInt(name, def);
    }

    public static boolean getBoolean(JSONObject object, String name, boolean def) {
        return object == null ? def : object.optBoolean(name, def);
    }

    // 有该字段且不为 null
    public static boolean hasValue(JSONObject object, String name) {
        return object != null && object.has(name) && !object.isNull(name);
    }
}
