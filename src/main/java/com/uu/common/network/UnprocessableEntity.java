package com.uu.common.network;

import com.uu.common.json.JsonHelper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The body of a 422 reply: {"errors":[{"field":..,"code":..}]}.
 */
public class UnprocessableEntity {
    private final Error[] errors;

    UnprocessableEntity(String body) {
        JSONObject json = JsonHelper.parseObject(body);
        JSONArray array = JsonHelper.getArray(json, "errors");
        errors = new Error[array == null ? 0 : array.length()];
        for (int i = 0; i < errors.length; i++) {
            JSONObject error = JsonHelper.getObject(array, i);
            errors[i] = new Error(JsonHelper.getString(error, "field", null), JsonHelper.getString(error, "code", null));
        }
    }

    public Error[] getErrors() {
        return errors;
    }

    public static class Error {
        private final String field;
        private final String code;

        Error(String field, String code) {
            this.field = field;
            this.code = code;
        }

        public boolean isValid() {
            return field != null && code != null;
        }

        public String getCode() {
            return code;
        }

        public String getField() {
            return field;
        }
    }
}
