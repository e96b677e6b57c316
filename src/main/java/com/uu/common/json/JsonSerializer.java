package com.uu.common.json;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

/**
 * Maps a JSON object onto a bean's fields; snake_case keys fill camelCase fields.
 */
public class JsonSerializer {

    private static final Gson GSON = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();

    public static <T> T fromJson(JSONObject json, Class<T> type) {
        return GSON.fromJson(json.toString(), type);
    }
}
