package com.uu.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * The geolocation server: POST /location/geolocate with the cells and Wi-Fi access points a
 * phone sees. The answer is the mean position of those found in cells.csv and wifi.csv, the
 * access points first as they are the nearer; 404 when none is known.
 */
class GeolocationHandler implements HttpHandler {

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            JSONObject request = new JSONObject(new String(ReplacementServer.readAll(exchange.getRequestBody()), "UTF-8"));
            JSONObject fix = locate("wifi", "wifi.csv", request.optJSONArray("wifi_access_points"), 50);
            if (fix == null) {
                fix = locate("cell", "cells.csv", request.optJSONArray("cell_towers"), 1000);
            }
            if (fix == null) {
                ReplacementServer.reply(exchange, 404, null, null);
            } else {
                ReplacementServer.replyJson(exchange, 200, fix.toString());
            }
        } catch (JSONException e) {
            ReplacementServer.replyJson(exchange, 400, "{\"message\":\"" + e.getMessage() + "\"}");
        }
    }

    /**
     * The mean of the known positions of the reported items, each known by the key the first
     * columns of the table make (mac; or mcc, mnc, lac, cid); null when none is known.
     */
    private static JSONObject locate(String type, String table, JSONArray reported, int accuracy) throws IOException, JSONException {
        if (reported == null) {
            return null;
        }
        String[] rows = new String(ReplacementServer.data(table), "UTF-8").split("\n");
        double lat = 0, lon = 0;
        int found = 0;
        for (int i = 0; i < reported.length(); i++) {
            JSONObject item = reported.getJSONObject(i);
            String key = item.has("mac") ? item.getString("mac")
                    : item.optString("mcc") + "," + item.optString("mnc") + "," + item.getInt("lac") + "," + item.getInt("cid");
            for (String row : rows) {
                if (row.startsWith(key + ",")) {
                    String[] columns = row.substring(key.length() + 1).split(",");
                    lat += Double.parseDouble(columns[0]);
                    lon += Double.parseDouble(columns[1]);
                    found++;
                }
            }
        }
        if (found == 0) {
            return null;
        }
        return new JSONObject().put("loc_type", type).put("lat", lat / found).put("lon", lon / found).put("accuracy", accuracy);
    }
}
