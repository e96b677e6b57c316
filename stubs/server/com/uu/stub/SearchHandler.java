package com.uu.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The search server, from the places of places.json (positions in degrees) and the areas of
 * areas.json (bounds in 1/2560 arc seconds):
 * GET /search/poi/around?category&lat&lon&radius&page&size answers {"pois": [...]}, the places
 * of the category within the radius, nearest first, one page;
 * GET /search/address?lat&lon answers {"province", "city", "district", "road"}, the area holding
 * the point and the road of the nearest place.
 */
class SearchHandler implements HttpHandler {

    private static final double UNITS_PER_DEGREE = 3600 * 2560;
    private static final List<Integer> MUNICIPALITIES = Arrays.asList(110000, 120000, 310000, 500000, 810000, 820000);

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            JSONObject params = ReplacementServer.readParams(exchange);
            int lat = params.getInt("lat");
            int lon = params.getInt("lon");
            List<JSONObject> places = byDistance(lat, lon);
            if (exchange.getRequestURI().getPath().equals("/search/poi/around")) {
                JSONArray page = new JSONArray();
                int size = params.getInt("size");
                int skip = (params.getInt("page") - 1) * size;
                for (JSONObject place : places) {
                    if (place.getString("category").equals(params.getString("category"))
                            && place.getInt("distance") <= params.getInt("radius") && skip-- <= 0 && page.length() < size) {
                        page.put(place);
                    }
                }
                ReplacementServer.replyJson(exchange, 200, new JSONObject().put("pois", page).toString());
            } else {
                JSONObject address = area(new JSONArray(new String(ReplacementServer.data("areas.json"), "UTF-8")), lat, lon, new JSONObject());
                if (!places.isEmpty()) {
                    String road = places.get(0).getString("address");
                    address.put("road", road.replaceFirst(".*[区县]", "").replaceFirst("\\d+号$", ""));
                }
                ReplacementServer.replyJson(exchange, address.has("city") ? 200 : 404, address.toString());
            }
        } catch (JSONException e) {
            ReplacementServer.replyError(exchange, 400, "query", e.getMessage());
        }
    }

    // The places with their distance from the point (metres) and position in its units, nearest first.
    private static List<JSONObject> byDistance(int lat, int lon) throws IOException, JSONException {
        JSONArray all = new JSONArray(new String(ReplacementServer.data("places.json"), "UTF-8"));
        List<JSONObject> places = new ArrayList<JSONObject>();
        for (int i = 0; i < all.length(); i++) {
            JSONObject place = all.getJSONObject(i);
            double placeLat = place.getDouble("lat");
            double placeLon = place.getDouble("lon");
            place.put("latitude", (int) (placeLat * UNITS_PER_DEGREE)).put("longitude", (int) (placeLon * UNITS_PER_DEGREE))
                    .put("distance", (int) Math.round(distance(lat / UNITS_PER_DEGREE, lon / UNITS_PER_DEGREE, placeLat, placeLon)));
            places.add(place);
        }
        Collections.sort(places, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return a.optInt("distance") - b.optInt("distance");
            }
        });
        return places;
    }

    // Haversine on the WGS84 equatorial radius.
    private static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6378137 * Math.asin(Math.sqrt(a));
    }

    /**
     * Fills the names of the areas holding the point, from a province down: a municipality is its
     * own city, and its children are districts.
     */
    private static JSONObject area(JSONArray areas, int lat, int lon, JSONObject address) throws JSONException {
        for (int i = 0; areas != null && i < areas.length(); i++) {
            JSONObject area = areas.getJSONObject(i);
            if (lon >= area.getInt("minX") && lon <= area.getInt("maxX") && lat >= area.getInt("minY") && lat <= area.getInt("maxY")) {
                String name = area.getString("name");
                if (!address.has("province")) {
                    address.put("province", name);
                    if (MUNICIPALITIES.contains(area.getInt("admin_code"))) {
                        address.put("city", name);
                    }
                } else if (!address.has("city")) {
                    address.put("city", name);
                } else {
                    address.put("district", name);
                }
                return area(area.has("cities") ? area.getJSONArray("cities") : area.optJSONArray("dists"), lat, lon, address);
            }
        }
        return address;
    }
}
