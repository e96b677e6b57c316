package com.uu.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The cloud sync server for the signed-in user ("Authorization: token <access token>", else
 * 401): POST /cloud/places with {"changes": [places]} applies the changes to the user's common
 * places (status 8 deletes the place of that id, any other status adds or replaces it) and
 * answers {"places": [...]}, all of them, with positions in 1/2560 arc seconds. A user's places
 * start as those of cloud.json (positions in degrees) and are kept while the server runs.
 */
class CloudHandler implements HttpHandler {

    private static final double UNITS_PER_DEGREE = 3600 * 2560;
    private static final Map<String, Map<String, JSONObject>> places = new HashMap<String, Map<String, JSONObject>>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        String uucode;
        synchronized (Accounts.class) {
            uucode = authorization != null && authorization.startsWith("token ") ? Accounts.accessTokens.get(authorization.substring(6)) : null;
        }
        try {
            JSONObject params = ReplacementServer.readParams(exchange);
            if (!exchange.getRequestMethod().equals("POST") || !exchange.getRequestURI().getPath().equals("/cloud/places")) {
                ReplacementServer.replyError(exchange, 404, "path", exchange.getRequestURI().getPath());
            } else if (uucode == null) {
                ReplacementServer.replyJson(exchange, 401, "{\"message\":\"bad token\"}");
            } else {
                ReplacementServer.replyJson(exchange, 200, new JSONObject().put("places", sync(uucode, params.getJSONArray("changes"))).toString());
            }
        } catch (JSONException e) {
            ReplacementServer.replyError(exchange, 400, "changes", e.getMessage());
        }
    }

    private static synchronized JSONArray sync(String uucode, JSONArray changes) throws IOException, JSONException {
        Map<String, JSONObject> own = places.get(uucode);
        if (own == null) {
            own = new LinkedHashMap<String, JSONObject>();
            JSONArray initial = ContentHandler.json("cloud.json").optJSONArray(uucode);
            for (int i = 0; initial != null && i < initial.length(); i++) {
                JSONObject place = initial.getJSONObject(i);
                own.put(place.getString("id"), new JSONObject().put("id", place.getString("id")).put("type", place.getInt("type"))
                        .put("name", place.getString("name")).put("address", place.getString("address"))
                        .put("latitude", Math.round(place.getDouble("lat") * UNITS_PER_DEGREE))
                        .put("longitude", Math.round(place.getDouble("lon") * UNITS_PER_DEGREE)).put("time", 0));
            }
            places.put(uucode, own);
        }
        for (int i = 0; i < changes.length(); i++) {
            JSONObject change = changes.getJSONObject(i);
            String id = change.getString("id");
            if (change.getInt("status") == 8) {
                own.remove(id);
            } else {
                own.put(id, new JSONObject().put("id", id).put("type", change.getInt("type")).put("name", change.optString("name"))
                        .put("address", change.optString("address")).put("latitude", change.getInt("latitude"))
                        .put("longitude", change.getInt("longitude")).put("time", change.optLong("time")));
            }
        }
        JSONArray all = new JSONArray();
        for (Iterator<JSONObject> i = own.values().iterator(); i.hasNext(); ) {
            all.put(i.next());
        }
        return all;
    }
}
