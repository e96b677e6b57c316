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
 * 401): POST /cloud/{kind} with {"changes": [items]} applies the changes to the user's items of
 * that kind (status 8 deletes the item of that key, any other status adds or replaces it) and
 * answers {"{kind}": [...]}, all of them, without their status. The kinds, with their keys: the
 * common places ("places", "id"), the mark points ("markpoints", "id") and the tracks ("tracks",
 * "trackNo"); positions are in 1/2560 arc seconds. A user's places and mark points start as those
 * of cloud.json (positions in degrees), the tracks start empty; all are kept while the server
 * runs.
 */
class CloudHandler implements HttpHandler {

    private static final double UNITS_PER_DEGREE = 3600 * 2560;
    // kind -> user -> key -> item
    private static final Map<String, Map<String, Map<String, JSONObject>>> stores = new HashMap<String, Map<String, Map<String, JSONObject>>>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        String uucode;
        synchronized (Accounts.class) {
            uucode = authorization != null && authorization.startsWith("token ") ? Accounts.accessTokens.get(authorization.substring(6)) : null;
        }
        String kind = exchange.getRequestURI().getPath().substring("/cloud/".length());
        try {
            JSONObject params = ReplacementServer.readParams(exchange);
            if (!exchange.getRequestMethod().equals("POST") || !kind.matches("places|markpoints|tracks")) {
                ReplacementServer.replyError(exchange, 404, "path", exchange.getRequestURI().getPath());
            } else if (uucode == null) {
                ReplacementServer.replyJson(exchange, 401, "{\"message\":\"bad token\"}");
            } else {
                ReplacementServer.replyJson(exchange, 200, new JSONObject().put(kind, sync(kind, uucode, params.getJSONArray("changes"))).toString());
            }
        } catch (JSONException e) {
            ReplacementServer.replyError(exchange, 400, "changes", e.getMessage());
        }
    }

    private static String keyOf(String kind) {
        return kind.equals("tracks") ? "trackNo" : "id";
    }

    // The user's items of cloud.json, positions turned into map units.
    private static Map<String, JSONObject> initial(String kind, String uucode) throws IOException, JSONException {
        Map<String, JSONObject> own = new LinkedHashMap<String, JSONObject>();
        JSONObject all = ContentHandler.json("cloud.json").optJSONObject(kind);
        JSONArray items = all == null ? null : all.optJSONArray(uucode);
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = new JSONObject(items.getJSONObject(i).toString());
            item.put("latitude", Math.round(item.getDouble("lat") * UNITS_PER_DEGREE))
                    .put("longitude", Math.round(item.getDouble("lon") * UNITS_PER_DEGREE)).put("time", 0);
            item.remove("lat");
            item.remove("lon");
            own.put(item.getString(keyOf(kind)), item);
        }
        return own;
    }

    private static synchronized JSONArray sync(String kind, String uucode, JSONArray changes) throws IOException, JSONException {
        Map<String, Map<String, JSONObject>> users = stores.get(kind);
        if (users == null) {
            users = new HashMap<String, Map<String, JSONObject>>();
            stores.put(kind, users);
        }
        Map<String, JSONObject> own = users.get(uucode);
        if (own == null) {
            own = initial(kind, uucode);
            users.put(uucode, own);
        }
        for (int i = 0; i < changes.length(); i++) {
            JSONObject change = new JSONObject(changes.getJSONObject(i).toString());
            String key = change.getString(keyOf(kind));
            if (change.getInt("status") == 8) {
                own.remove(key);
            } else {
                change.remove("status");
                own.put(key, change);
            }
        }
        JSONArray all = new JSONArray();
        for (Iterator<JSONObject> i = own.values().iterator(); i.hasNext(); ) {
            all.put(i.next());
        }
        return all;
    }
}
