package com.uu.common.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds a JSONObject one field at a time; a null value leaves the field out.
 */
public class JsonBuilder {

    private final JSONObject json = new JSONObject();

    public JsonBuilder put(String name, Object value) {
        try {
            json.putOpt(name, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    public JSONObject build() {
        return json;
    }
}
