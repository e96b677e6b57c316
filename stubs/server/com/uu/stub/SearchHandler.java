package com.uu.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * The search server, from the places of places.json (positions in degrees) and the areas of
 * areas.json (bounds in 1/2560 arc seconds):
 * GET /search/poi/around?category&lat&lon&radius&page&size answers {"pois": [...]}, the places
 * within the radius whose category or name holds the category asked (or one of several, comma
 * separated), nearest first, one page; a car park's image is served from this server;
 * GET /search/image/{name}.png answers a car park's picture, its name written on it;
 * GET /search/address?lat&lon answers {"province", "city", "district", "road"}, the area holding
 * the point and the road of the nearest place.
 */
class SearchHandler implements HttpHandler {

    private static final double UNITS_PER_DEGREE = 3600 * 2560;
    private static final List<Integer> MUNICIPALITIES = Arrays.asList(110000, 120000, 310000, 500000, 810000, 820000);

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            if (exchange.getRequestURI().getPath().startsWith("/search/image/")) {
                ReplacementServer.reply(exchange, 200, "image/png", image(exchange.getRequestURI().getPath()));
                return;
            }
            JSONObject params = ReplacementServer.readParams(exchange);
            int lat = params.getInt("lat");
            int lon = params.getInt("lon");
            List<JSONObject> places = byDistance(lat, lon);
            if (exchange.getRequestURI().getPath().equals("/search/poi/around")) {
                JSONArray page = new JSONArray();
                int size = params.getInt("size");
                int skip = (params.getInt("page") - 1) * size;
                for (JSONObject place : places) {
                    if (matches(place, params.getString("category"))
                            && place.getInt("distance") <= params.getInt("radius") && skip-- <= 0 && page.length() < size) {
                        JSONObject park = place.optJSONObject("park_info");
                        if (park != null && park.getString("image_url").startsWith("/")) {
                            park.put("image_url", ReplacementServer.baseUrl() + park.getString("image_url"));
                        }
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

    private static boolean matches(JSONObject place, String query) throws JSONException {
        for (String term : query.split(",")) {
            if (!term.isEmpty() && (place.getString("category").contains(term) || place.getString("name").contains(term))) {
                return true;
            }
        }
        return false;
    }

    // A picture 400 x 250, its name across it.
    private static byte[] image(String path) throws IOException {
        String name = path.substring(path.lastIndexOf('/') + 1).replaceFirst("\\.png$", "");
        BufferedImage image = new BufferedImage(400, 250, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0x5B8DB8));
        g.fillRect(0, 0, 400, 250);
        g.setColor(Color.WHITE);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 40));
        g.drawString(name, 200 - g.getFontMetrics().stringWidth(name) / 2, 140);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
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
