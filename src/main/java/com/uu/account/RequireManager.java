package com.uu.account;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 组装请求参数
 */
class RequireManager {

    // A null value leaves the parameter out.
    static void putParam(String name, String value, JSONObject params) {
        try {
            params.putOpt(name, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
