package com.uu.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * The province and city data updates, from areadata.json: GET /area/violation?version=N (the
 * provinces and cities of the violation query) and GET /area/weather?version=N (those of the
 * weather) answer {"version"}, the version of the file's data, with "areas": [{"admin_code",
 * "name", "pinyin", "violation" or "weather", "cities": [...]}] when it is newer than N.
 */
class AreaDataHandler implements HttpHandler {

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            JSONObject params = ReplacementServer.readParams(exchange);
            JSONObject data = path.startsWith("/area/") ? ContentHandler.json("areadata.json").optJSONObject(path.substring(6)) : null;
            if (!exchange.getRequestMethod().equals("GET")) {
                ReplacementServer.replyError(exchange, 405, "method", exchange.getRequestMethod());
            } else if (data == null) {
                ReplacementServer.replyError(exchange, 404, "path", path);
            } else {
                JSONObject answer = new JSONObject().put("version", data.getInt("version"));
                if (data.getInt("version") > params.optInt("version")) {
                    answer.put("areas", data.getJSONArray("areas"));
                }
                ReplacementServer.replyJson(exchange, 200, answer.toString());
            }
        } catch (JSONException e) {
            ReplacementServer.replyError(exchange, 400, "query", e.getMessage());
        }
    }
}
