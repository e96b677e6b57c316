package com.uu.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The route server, a plain planner: GET /apollo/direction/car?s=lat,lon,[name]
 * [&p=lat,lon,name;...]&e=lat,lon,[name][;...]&condition&reroute[&ufo_dir]&guide_flag (points in
 * 1/2560 arc seconds) answers, big-endian, the plan of straight legs from the start through the
 * pass points to the end points, driven at 40 km/h: a guide point at the start, one at each bend
 * (its turn from the angle between the legs) and one at the destination. Each guide point carries
 * the leg that leads to it, cut into pieces of at most 250 m, its length and time, and, as
 * guide_flag asks, a voice prompt, a guide text and the name of the road it turns into: the
 * nearest road of roads.json within 100 m of the leg's middle. A request it can't read gets 400
 * and status 1; one with fewer than two distinct points gets status 2.
 */
class RouteHandler implements HttpHandler {

    private static final double UNITS = 3600 * 2560;
    private static final double SPEED = 40 / 3.6;
    private static final double PIECE = 250;
    private static final double ROAD_RANGE = 100;
    // road level (nrc) of a leg on none of the roads
    private static final int OTHER_ROAD = 6;
    // guide point codes
    private static final int START = 0, STRAIGHT = 1, LEFT = 2, RIGHT = 3, U_TURN = 4, ARRIVAL = 5;
    private static final String[] ACTIONS = {"出发", "直行", "左转", "右转", "掉头", "到达目的地"};
    // guide point flags: the sections that follow
    private static final int VOICE = 0x100, TEXT = 0x200, ROAD_NAME = 0x1000;
    // voice sampling: a hot area follows; the brake factor in bits 0-6
    private static final int HOT_AREA = 0x80, BRAKE_FACTOR = 2;
    private static final int VOICE_DISTANCE = 300, ARRIVAL_RADIUS = 30;

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), pair.substring(eq + 1));
            }
        }
        List<Stop> stops = new ArrayList<Stop>();
        int guideFlag;
        try {
            List<Stop> start = stops(params.get("s"), false);
            if (start.size() != 1) {
                throw new IllegalArgumentException("s");
            }
            stops.addAll(start);
            if (params.containsKey("p")) {
                stops.addAll(stops(params.get("p"), true));
            }
            List<Stop> ends = stops(params.get("e"), true);
            if (ends.isEmpty()) {
                throw new IllegalArgumentException("e");
            }
            ends.get(ends.size() - 1).pass = false;
            stops.addAll(ends);
            Integer.parseInt(params.get("condition"));
            if (Integer.parseInt(params.get("reroute")) == 1) {
                Integer.parseInt(params.get("ufo_dir"));
            }
            guideFlag = Integer.parseInt(params.get("guide_flag"));
        } catch (IllegalArgumentException e) {
            ReplacementServer.reply(exchange, 400, "application/octet-stream", new byte[]{0, 1});
            return;
        }
        // a point repeating the one before adds no leg
        for (int i = stops.size() - 1; i > 0; i--) {
            if (stops.get(i).lat == stops.get(i - 1).lat && stops.get(i).lon == stops.get(i - 1).lon) {
                stops.remove(i);
            }
        }
        if (stops.size() < 2) {
            ReplacementServer.reply(exchange, 200, "application/octet-stream", new byte[]{0, 2});
            return;
        }
        try {
            JSONArray roads = new JSONObject(new String(ReplacementServer.data("roads.json"), "UTF-8")).getJSONArray("roads");
            ReplacementServer.reply(exchange, 200, "application/octet-stream", plan(stops, roads, guideFlag));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /**
     * A point of the route, in units.
     */
    private static class Stop {
        long lat, lon;
        boolean pass;
    }

    /**
     * A guide point: the leg that leads to it and what is said and shown there.
     */
    private static class Guide {
        int code, distance, time, roadLevel, flags;
        List<long[]> shape = new ArrayList<long[]>();
        List<String> voice = new ArrayList<String>();
        List<String> text = new ArrayList<String>();
        String roadName;
        boolean arrival;
    }

    // "lat,lon,name;..." (the name URL-encoded, may be empty)
    private static List<Stop> stops(String value, boolean pass) throws IOException {
        if (value == null) {
            throw new IllegalArgumentException("missing points");
        }
        List<Stop> stops = new ArrayList<Stop>();
        for (String entry : value.split(";")) {
            if (entry.isEmpty()) {
                continue;
            }
            String[] parts = entry.split(",", -1);
            if (parts.length < 2 || parts.length > 3) {
                throw new IllegalArgumentException(entry);
            }
            Stop stop = new Stop();
            stop.lat = Integer.parseInt(URLDecoder.decode(parts[0], "UTF-8"));
            stop.lon = Integer.parseInt(URLDecoder.decode(parts[1], "UTF-8"));
            stop.pass = pass;
            stops.add(stop);
        }
        return stops;
    }

    private static byte[] plan(List<Stop> stops, JSONArray roads, int guideFlag) throws IOException, JSONException {
        List<Guide> guides = new ArrayList<Guide>();
        List<String> routeRoads = new ArrayList<String>();
        // the road of each leg: its name (null when none) and level
        String[] legNames = new String[stops.size() - 1];
        int[] legLevels = new int[stops.size() - 1];
        for (int i = 0; i + 1 < stops.size(); i++) {
            JSONObject road = nearestRoad(roads, (stops.get(i).lat + stops.get(i + 1).lat) / 2.0 / UNITS,
                    (stops.get(i).lon + stops.get(i + 1).lon) / 2.0 / UNITS);
            legNames[i] = road == null ? null : road.getString("name");
            legLevels[i] = road == null ? OTHER_ROAD : road.getInt("level");
            if (legNames[i] != null && !routeRoads.contains(legNames[i])) {
                routeRoads.add(legNames[i]);
            }
        }
        for (int i = 0; i < stops.size(); i++) {
            Stop stop = stops.get(i);
            Guide guide = new Guide();
            if (i == 0) {
                guide.code = START;
                guide.shape.add(new long[]{stop.lat, stop.lon});
                guide.roadLevel = legLevels[0];
            } else {
                Stop from = stops.get(i - 1);
                double length = 0;
                int pieces = Math.max(1, (int) Math.ceil(distance(from.lat, from.lon, stop.lat, stop.lon) / PIECE));
                for (int k = 0; k <= pieces; k++) {
                    guide.shape.add(new long[]{from.lat + Math.round((stop.lat - from.lat) * (double) k / pieces),
                            from.lon + Math.round((stop.lon - from.lon) * (double) k / pieces)});
                    if (k > 0) {
                        long[] a = guide.shape.get(k - 1);
                        long[] b = guide.shape.get(k);
                        length += distance(a[0], a[1], b[0], b[1]);
                    }
                }
                guide.distance = (int) Math.round(length);
                // the time field is an i16
                guide.time = (int) Math.min(Short.MAX_VALUE, Math.round(guide.distance / SPEED));
                guide.roadLevel = legLevels[i - 1];
                guide.code = i == stops.size() - 1 ? ARRIVAL : turn(from, stop, stops.get(i + 1));
            }
            guide.arrival = guide.code == ARRIVAL;
            guide.roadName = guide.arrival ? null : legNames[i];
            String action = ACTIONS[guide.code];
            if (guide.code == START) {
                guide.voice.add(action);
                if (guide.roadName != null) {
                    guide.voice.add("，沿");
                    guide.voice.add(guide.roadName);
                    guide.voice.add("行驶");
                }
            } else if (guide.arrival) {
                guide.voice.add(action);
            } else {
                guide.voice.add(stop.pass ? "到达途经点后" : "路口");
                guide.voice.add(action);
            }
            guide.text.add(action);
            if (guide.roadName != null) {
                guide.text.add("进入");
                guide.text.add(guide.roadName);
            }
            guide.flags = (VOICE | TEXT | (guide.roadName != null ? ROAD_NAME : 0)) & guideFlag;
            guides.add(guide);
        }

        // words: 0 is the empty (null) word
        List<String> words = new ArrayList<String>();
        words.add("");
        StringBuilder routeName = new StringBuilder();
        for (String road : routeRoads) {
            routeName.append(routeName.length() > 0 ? "、" : "").append(road);
        }
        int nameWord = routeName.length() > 0 ? word(words, routeName.toString()) : -1;
        for (Guide guide : guides) {
            for (String w : guide.voice) {
                word(words, w);
            }
            for (String w : guide.text) {
                word(words, w);
            }
            if (guide.roadName != null) {
                word(words, guide.roadName);
            }
        }
        boolean wide = words.size() > 256;

        int coordScale = 1;
        for (Guide guide : guides) {
            for (int k = 1; k < guide.shape.size(); k++) {
                coordScale = Math.max(coordScale, scaleOf(guide.shape.get(k)[0] - guide.shape.get(k - 1)[0]));
                coordScale = Math.max(coordScale, scaleOf(guide.shape.get(k)[1] - guide.shape.get(k - 1)[1]));
            }
        }
        int length = 0;
        int time = 0;
        for (Guide guide : guides) {
            length += guide.distance;
            time += guide.time;
        }

        // route info: name words, scale, node count, length, bounds, one overview polyline of the stops
        ByteArrayOutputStream infoBytes = new ByteArrayOutputStream();
        DataOutputStream info = new DataOutputStream(infoBytes);
        writeWord(info, nameWord < 0 ? (wide ? 0xFFFF : 0xFF) : nameWord, wide);
        for (int i = 0; i < 3; i++) {
            writeWord(info, wide ? 0xFFFF : 0xFF, wide);
        }
        info.writeShort(coordScale);
        info.writeInt(stops.size());
        info.writeInt(length);
        long minLat = Long.MAX_VALUE, minLon = Long.MAX_VALUE, maxLat = Long.MIN_VALUE, maxLon = Long.MIN_VALUE;
        for (Stop stop : stops) {
            minLat = Math.min(minLat, stop.lat);
            minLon = Math.min(minLon, stop.lon);
            maxLat = Math.max(maxLat, stop.lat);
            maxLon = Math.max(maxLon, stop.lon);
        }
        info.writeInt((int) minLat);
        info.writeInt((int) minLon);
        info.writeInt((int) maxLat);
        info.writeInt((int) maxLon);
        info.writeByte(1);
        info.writeInt(0);
        int overviewScale = 1;
        for (int i = 1; i < stops.size(); i++) {
            overviewScale = Math.max(overviewScale, scaleOf(stops.get(i).lat - stops.get(i - 1).lat));
            overviewScale = Math.max(overviewScale, scaleOf(stops.get(i).lon - stops.get(i - 1).lon));
        }
        info.writeShort(overviewScale);
        info.writeInt((int) stops.get(0).lon);
        info.writeInt((int) stops.get(0).lat);
        info.writeInt(stops.size() - 1);
        long lon = stops.get(0).lon;
        long lat = stops.get(0).lat;
        for (int i = 1; i < stops.size(); i++) {
            long dLon = Math.round((stops.get(i).lon - lon) / (double) overviewScale);
            long dLat = Math.round((stops.get(i).lat - lat) / (double) overviewScale);
            info.writeShort((int) dLon);
            info.writeShort((int) dLat);
            lon += dLon * overviewScale;
            lat += dLat * overviewScale;
        }

        ByteArrayOutputStream wordBytes = new ByteArrayOutputStream();
        for (String w : words) {
            byte[] utf8 = w.getBytes("UTF-8");
            wordBytes.write(utf8.length);
            wordBytes.write(utf8);
        }

        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(reply);
        out.writeShort(0);
        out.writeInt(0);
        out.writeInt(0);
        out.writeByte(0);
        out.writeInt(2 + wordBytes.size());
        out.writeInt(infoBytes.size());
        out.writeInt(time);
        out.writeInt(0);
        out.writeShort(words.size());
        wordBytes.writeTo(out);
        infoBytes.writeTo(out);

        out.writeInt(guides.size());
        out.writeShort(coordScale);
        for (Guide guide : guides) {
            out.writeBytes("RG");
            out.writeShort(guide.flags);
            out.writeByte(guide.code);
            out.writeInt(guide.distance);
            out.writeShort(guide.time);
            out.writeByte(guide.roadLevel);
            long[] first = guide.shape.get(0);
            out.writeInt((int) first[1]);
            out.writeInt((int) first[0]);
            out.writeShort(guide.shape.size() - 1);
            lat = first[0];
            lon = first[1];
            for (int k = 1; k < guide.shape.size(); k++) {
                long dLon = Math.round((guide.shape.get(k)[1] - lon) / (double) coordScale);
                long dLat = Math.round((guide.shape.get(k)[0] - lat) / (double) coordScale);
                out.writeShort((int) dLon);
                out.writeShort((int) dLat);
                lon += dLon * coordScale;
                lat += dLat * coordScale;
            }
            if ((guide.flags & VOICE) != 0) {
                out.writeByte(1);
                out.writeByte(0);
                // spoken within the last 300 m of the leg, at most the leg
                out.writeShort(Math.min(VOICE_DISTANCE, guide.distance) / 5);
                if (guide.arrival) {
                    out.writeByte(HOT_AREA | BRAKE_FACTOR);
                    out.writeShort(ARRIVAL_RADIUS / 5);
                    out.writeByte(0);
                    out.writeByte(0);
                } else {
                    out.writeByte(BRAKE_FACTOR);
                }
                writeWords(out, words, guide.voice, wide);
            }
            if ((guide.flags & TEXT) != 0) {
                out.writeByte(guide.text.size());
                out.writeByte(0);
                out.writeByte(0);
                out.writeShort(0);
                for (String w : guide.text) {
                    writeWord(out, words.indexOf(w), wide);
                }
            }
            if ((guide.flags & ROAD_NAME) != 0) {
                writeWord(out, words.indexOf(guide.roadName), wide);
                writeWord(out, 0, wide);
                out.writeShort(0);
            }
            // no warnings (flags bits 0-1), no warn icons
            out.writeByte(0);
        }
        return reply.toByteArray();
    }

    private static int word(List<String> words, String word) {
        int index = words.indexOf(word);
        if (index < 0) {
            words.add(word);
            index = words.size() - 1;
        }
        return index;
    }

    private static void writeWord(DataOutputStream out, int index, boolean wide) throws IOException {
        if (wide) {
            out.writeShort(index);
        } else {
            out.writeByte(index);
        }
    }

    // u8 count, then the words' indexes
    private static void writeWords(DataOutputStream out, List<String> words, List<String> text, boolean wide) throws IOException {
        out.writeByte(text.size());
        for (String w : text) {
            writeWord(out, words.indexOf(w), wide);
        }
    }

    // the smallest scale that puts a delta in an i16
    private static int scaleOf(long delta) {
        return (int) Math.max(1, (Math.abs(delta) + Short.MAX_VALUE - 1) / Short.MAX_VALUE);
    }

    /**
     * The turn at b from the leg a-b to the leg b-c: straight within 30 degrees, a u-turn beyond
     * 150, else left or right.
     */
    private static int turn(Stop a, Stop b, Stop c) {
        double angle = bearing(b.lat, b.lon, c.lat, c.lon) - bearing(a.lat, a.lon, b.lat, b.lon);
        while (angle > 180) {
            angle -= 360;
        }
        while (angle <= -180) {
            angle += 360;
        }
        if (Math.abs(angle) < 30) {
            return STRAIGHT;
        }
        if (Math.abs(angle) > 150) {
            return U_TURN;
        }
        return angle > 0 ? RIGHT : LEFT;
    }

    // degrees clockwise from north
    private static double bearing(long lat1, long lon1, long lat2, long lon2) {
        double east = (lon2 - lon1) * Math.cos(Math.toRadians((lat1 + lat2) / 2.0 / UNITS));
        return Math.toDegrees(Math.atan2(east, lat2 - lat1));
    }

    // metres between points in units: haversine on the WGS84 equatorial radius
    private static double distance(long lat1, long lon1, long lat2, long lon2) {
        double dLat = Math.toRadians((lat2 - lat1) / UNITS);
        double dLon = Math.toRadians((lon2 - lon1) / UNITS);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1 / UNITS)) * Math.cos(Math.toRadians(lat2 / UNITS)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6378137 * Math.asin(Math.sqrt(a));
    }

    // the road of roads.json (points in degrees) nearest the point, if within ROAD_RANGE metres
    private static JSONObject nearestRoad(JSONArray roads, double lat, double lon) throws JSONException {
        JSONObject nearest = null;
        double best = ROAD_RANGE;
        // metres a degree, east and north, near the point
        double mx = Math.toRadians(6378137) * Math.cos(Math.toRadians(lat));
        double my = Math.toRadians(6378137);
        for (int r = 0; r < roads.length(); r++) {
            JSONArray points = roads.getJSONObject(r).getJSONArray("points");
            for (int i = 0; i + 1 < points.length(); i++) {
                double ax = (points.getJSONArray(i).getDouble(0) - lon) * mx;
                double ay = (points.getJSONArray(i).getDouble(1) - lat) * my;
                double bx = (points.getJSONArray(i + 1).getDouble(0) - lon) * mx;
                double by = (points.getJSONArray(i + 1).getDouble(1) - lat) * my;
                double dx = bx - ax;
                double dy = by - ay;
                double t = dx == 0 && dy == 0 ? 0 : Math.max(0, Math.min(1, -(ax * dx + ay * dy) / (dx * dx + dy * dy)));
                double d = Math.hypot(ax + t * dx, ay + t * dy);
                if (d <= best) {
                    best = d;
                    nearest = roads.getJSONObject(r);
                }
            }
        }
        return nearest;
    }
}
