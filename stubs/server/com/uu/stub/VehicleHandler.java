package com.uu.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * The vehicle server, from the data files beside it: GET /vehicle/brands answers {"brands":
 * [{"name", "pinyin", "models": [{"name", "code"}]}]}, those of brands.json; GET
 * /vehicle/violations?plate&city&engine&vin answers {"plate", "city", "violations": [{"time",
 * "address", "content", "money", "score"}]}, the violations of violations.json of that plate in
 * the city of that admin code (none for a plate or city not listed); an engine number or VIN
 * that is not the listed one's is refused (422 on the field). Money and score are -1 when not known.
 */
class VehicleHandler implements HttpHandler {

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            JSONObject params = ReplacementServer.readParams(exchange);
            if (!exchange.getRequestMethod().equals("GET")) {
                ReplacementServer.replyError(exchange, 405, "method", exchange.getRequestMethod());
            } else if (path.equals("/vehicle/brands")) {
                JSONArray brands = new JSONArray(new String(ReplacementServer.data("brands.json"), "UTF-8"));
                ReplacementServer.replyJson(exchange, 200, new JSONObject().put("brands", brands).toString());
            } else if (path.equals("/vehicle/violations")) {
                String plate = params.getString("plate");
                String city = params.getString("city");
                JSONObject vehicle = ContentHandler.json("violations.json").optJSONObject(plate);
                if (vehicle != null && !vehicle.getString("engine").equalsIgnoreCase(params.optString("engine"))) {
                    ReplacementServer.replyError(exchange, 422, "engine", "invalid");
                } else if (vehicle != null && !vehicle.getString("vin").equalsIgnoreCase(params.optString("vin"))) {
                    ReplacementServer.replyError(exchange, 422, "vin", "invalid");
                } else {
                    JSONArray violations = vehicle == null ? null : vehicle.getJSONObject("cities").optJSONArray(city);
                    ReplacementServer.replyJson(exchange, 200, new JSONObject().put("plate", plate).put("city", city)
                            .put("violations", violations == null ? new JSONArray() : violations).toString());
                }
            } else {
                ReplacementServer.replyError(exchange, 404, "path", path);
            }
        } catch (JSONException e) {
            ReplacementServer.replyError(exchange, 400, "query", e.getMessage());
        }
    }
}
