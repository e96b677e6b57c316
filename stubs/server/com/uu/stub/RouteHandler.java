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
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The route server, a plain planner: GET /apollo/direction/car?s=lat,lon,[name]
 * [&p=lat,lon,name;...]&e=lat,lon,[name][;...]&condition&reroute[&ufo_dir]&guide_flag (points in
 * 1/2560 arc seconds) answers, big-endian, the plan that follows the roads of roads.json, driven
 * at 40 km/h: the start, the pass points and the end are each taken to the nearest point of the
 * nearest road, and joined by the shortest way along the roads (which meet where their lines
 * share a vertex). A guide point stands at the start, at each pass point, at each junction where
 * the way turns (its turn from the angle between the way in and out) and at the destination. Each
 * carries the way that leads to it, cut into pieces of at most 250 m, its length and time, and,
 * as guide_flag asks, a voice prompt, a guide text and the name of the road it turns into. A
 * request it can't read gets 400 and status 1; one with fewer than two distinct points on the
 * roads, or between points the roads don't join, gets status 2.
 */
class RouteHandler implements HttpHandler {

    private static final double UNITS = 3600 * 2560;
    private static final double SPEED = 40 / 3.6;
    private static final double PIECE = 250;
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
        try {
            JSONArray roads = new JSONObject(new String(ReplacementServer.data("roads.json"), "UTF-8")).getJSONArray("roads");
            byte[] plan = plan(stops, roads, guideFlag);
            ReplacementServer.reply(exchange, 200, "application/octet-stream", plan == null ? new byte[]{0, 2} : plan);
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
        boolean arrival, pass;
    }

    /**
     * The roads as a graph: the vertices of their lines, and links along each road between them;
     * roads join where they share a vertex.
     */
    private static class RoadGraph {
        final JSONArray roads;
        final List<Stop> nodes = new ArrayList<Stop>();
        // each link: its two nodes and its road
        final List<int[]> links = new ArrayList<int[]>();

        RoadGraph(JSONArray roads) throws JSONException {
            this.roads = roads;
            for (int r = 0; r < roads.length(); r++) {
                JSONArray points = roads.getJSONObject(r).getJSONArray("points");
                int last = -1;
                for (int i = 0; i < points.length(); i++) {
                    int node = node(Math.round(points.getJSONArray(i).getDouble(1) * UNITS),
                            Math.round(points.getJSONArray(i).getDouble(0) * UNITS));
                    if (last >= 0 && last != node) {
                        links.add(new int[]{last, node, r});
                    }
                    last = node;
                }
            }
        }

        // the node at the point, added when there is none
        int node(long lat, long lon) {
            for (int i = 0; i < nodes.size(); i++) {
                if (nodes.get(i).lat == lat && nodes.get(i).lon == lon) {
                    return i;
                }
            }
            Stop node = new Stop();
            node.lat = lat;
            node.lon = lon;
            nodes.add(node);
            return nodes.size() - 1;
        }

        /**
         * The node of the roads' point nearest the stop: a vertex, or a new node splitting the
         * link it falls on.
         */
        int nearest(Stop stop) {
            int best = -1;
            double bestDistance = Double.MAX_VALUE, bestT = 0;
            // units of longitude are shorter than those of latitude by the cosine
            double mx = Math.cos(Math.toRadians(stop.lat / UNITS));
            for (int k = 0; k < links.size(); k++) {
                Stop a = nodes.get(links.get(k)[0]);
                Stop b = nodes.get(links.get(k)[1]);
                double ax = (a.lon - stop.lon) * mx, ay = a.lat - stop.lat;
                double dx = (b.lon - a.lon) * mx, dy = b.lat - a.lat;
                double t = Math.max(0, Math.min(1, -(ax * dx + ay * dy) / (dx * dx + dy * dy)));
                double d = Math.hypot(ax + t * dx, ay + t * dy);
                if (d < bestDistance) {
                    best = k;
                    bestDistance = d;
                    bestT = t;
                }
            }
            int[] link = links.get(best);
            Stop a = nodes.get(link[0]);
            Stop b = nodes.get(link[1]);
            int node = node(a.lat + Math.round((b.lat - a.lat) * bestT), a.lon + Math.round((b.lon - a.lon) * bestT));
            if (node != link[0] && node != link[1]) {
                links.remove(best);
                links.add(new int[]{link[0], node, link[2]});
                links.add(new int[]{node, link[1], link[2]});
            }
            return node;
        }

        /**
         * The shortest way along the links from one node to another (Dijkstra): its nodes after
         * the first, each with the road that reaches it; null when no way joins them.
         */
        List<int[]> way(int from, int to) {
            int n = nodes.size();
            double[] distance = new double[n];
            int[][] previous = new int[n][];
            boolean[] done = new boolean[n];
            Arrays.fill(distance, Double.MAX_VALUE);
            distance[from] = 0;
            for (int u = from; u >= 0 && u != to; ) {
                done[u] = true;
                for (int[] link : links) {
                    int v = link[0] == u ? link[1] : link[1] == u ? link[0] : -1;
                    if (v >= 0) {
                        double d = distance[u] + distance(nodes.get(u).lat, nodes.get(u).lon, nodes.get(v).lat, nodes.get(v).lon);
                        if (d < distance[v]) {
                            distance[v] = d;
                            previous[v] = new int[]{u, link[2]};
                        }
                    }
                }
                u = -1;
                for (int i = 0; i < n; i++) {
                    if (!done[i] && distance[i] < Double.MAX_VALUE && (u < 0 || distance[i] < distance[u])) {
                        u = i;
                    }
                }
            }
            if (previous[to] == null) {
                return null;
            }
            List<int[]> way = new ArrayList<int[]>();
            for (int v = to; v != from; v = previous[v][0]) {
                way.add(0, new int[]{v, previous[v][1]});
            }
            return way;
        }

        // whether two or more roads meet at the node
        boolean isJunction(int node) {
            int road = -1;
            for (int[] link : links) {
                if (link[0] == node || link[1] == node) {
                    if (road >= 0 && road != link[2]) {
                        return true;
                    }
                    road = link[2];
                }
            }
            return false;
        }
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

    // the plan's reply, or null when the roads join fewer than two distinct points
    private static byte[] plan(List<Stop> stops, JSONArray roadData, int guideFlag) throws IOException, JSONException {
        RoadGraph graph = new RoadGraph(roadData);
        // the way: its nodes, the road reaching each (-1 at the start), where pass points are
        List<Integer> way = new ArrayList<Integer>();
        List<Integer> wayRoads = new ArrayList<Integer>();
        List<Integer> passes = new ArrayList<Integer>();
        way.add(graph.nearest(stops.get(0)));
        wayRoads.add(-1);
        for (int i = 1; i < stops.size(); i++) {
            int node = graph.nearest(stops.get(i));
            // a point where the one before is adds nothing
            if (node == way.get(way.size() - 1)) {
                continue;
            }
            List<int[]> leg = graph.way(way.get(way.size() - 1), node);
            if (leg == null) {
                return null;
            }
            for (int[] step : leg) {
                way.add(step[0]);
                wayRoads.add(step[1]);
            }
            if (stops.get(i).pass) {
                passes.add(way.size() - 1);
            }
        }
        int last = way.size() - 1;
        if (last < 1) {
            return null;
        }
        List<Stop> points = new ArrayList<Stop>();
        List<String> routeRoads = new ArrayList<String>();
        for (int j = 0; j <= last; j++) {
            points.add(graph.nodes.get(way.get(j)));
            String road = j == 0 ? null : graph.roads.getJSONObject(wayRoads.get(j)).getString("name");
            if (road != null && !routeRoads.contains(road)) {
                routeRoads.add(road);
            }
        }

        List<Guide> guides = new ArrayList<Guide>();
        int from = 0;
        for (int j = 0; j <= last; j++) {
            int code = j == 0 ? START : j == last ? ARRIVAL : turn(points.get(j - 1), points.get(j), points.get(j + 1));
            boolean pass = passes.contains(j);
            if (!(j == 0 || j == last || pass || code != STRAIGHT && graph.isJunction(way.get(j)))) {
                continue;
            }
            Guide guide = new Guide();
            guide.code = code;
            guide.pass = pass;
            guide.shape.add(new long[]{points.get(from).lat, points.get(from).lon});
            double length = 0;
            for (int k = from + 1; k <= j; k++) {
                Stop a = points.get(k - 1);
                Stop b = points.get(k);
                int pieces = Math.max(1, (int) Math.ceil(distance(a.lat, a.lon, b.lat, b.lon) / PIECE));
                for (int q = 1; q <= pieces; q++) {
                    long[] previous = guide.shape.get(guide.shape.size() - 1);
                    long[] next = {a.lat + Math.round((b.lat - a.lat) * (double) q / pieces),
                            a.lon + Math.round((b.lon - a.lon) * (double) q / pieces)};
                    guide.shape.add(next);
                    length += distance(previous[0], previous[1], next[0], next[1]);
                }
            }
            guide.distance = (int) Math.round(length);
            // the time field is an i16
            guide.time = (int) Math.min(Short.MAX_VALUE, Math.round(guide.distance / SPEED));
            // the level of the road the way to it starts on; the start's of the road it takes
            guide.roadLevel = graph.roads.getJSONObject(wayRoads.get(from + 1)).getInt("level");
            guide.arrival = guide.code == ARRIVAL;
            guide.roadName = guide.arrival ? null : graph.roads.getJSONObject(wayRoads.get(j + 1)).getString("name");
            String action = ACTIONS[guide.code];
            if (guide.code == START) {
                guide.voice.add(action);
                guide.voice.add("，沿");
                guide.voice.add(guide.roadName);
                guide.voice.add("行驶");
            } else if (guide.arrival) {
                guide.voice.add(action);
            } else {
                guide.voice.add(guide.pass ? "到达途经点后" : "路口");
                guide.voice.add(action);
            }
            guide.text.add(action);
            if (guide.roadName != null) {
                guide.text.add("进入");
                guide.text.add(guide.roadName);
            }
            guide.flags = (VOICE | TEXT | (guide.roadName != null ? ROAD_NAME : 0)) & guideFlag;
            guides.add(guide);
            from = j;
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

        // route info: name words, scale, node count, length, bounds, one overview polyline of the way
        ByteArrayOutputStream infoBytes = new ByteArrayOutputStream();
        DataOutputStream info = new DataOutputStream(infoBytes);
        writeWord(info, nameWord < 0 ? (wide ? 0xFFFF : 0xFF) : nameWord, wide);
        for (int i = 0; i < 3; i++) {
            writeWord(info, wide ? 0xFFFF : 0xFF, wide);
        }
        info.writeShort(coordScale);
        info.writeInt(points.size());
        info.writeInt(length);
        long minLat = Long.MAX_VALUE, minLon = Long.MAX_VALUE, maxLat = Long.MIN_VALUE, maxLon = Long.MIN_VALUE;
        for (Stop stop : points) {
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
        for (int i = 1; i < points.size(); i++) {
            overviewScale = Math.max(overviewScale, scaleOf(points.get(i).lat - points.get(i - 1).lat));
            overviewScale = Math.max(overviewScale, scaleOf(points.get(i).lon - points.get(i - 1).lon));
        }
        info.writeShort(overviewScale);
        info.writeInt((int) points.get(0).lon);
        info.writeInt((int) points.get(0).lat);
        info.writeInt(points.size() - 1);
        long lon = points.get(0).lon;
        long lat = points.get(0).lat;
        for (int i = 1; i < points.size(); i++) {
            long dLon = Math.round((points.get(i).lon - lon) / (double) overviewScale);
            long dLat = Math.round((points.get(i).lat - lat) / (double) overviewScale);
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
     * The turn at b from the way a-b to the way b-c: straight within 30 degrees, a u-turn beyond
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
}
