package com.uu.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The bus route server, a plain planner over the lines and stations of bus.json:
 * GET /bus/plans?start=lat,lon&end=lat,lon&sort=N (points in 1/2560 arc seconds) answers
 * {"plans": [...]}, at most five plans of one line, or of two with a change at the same station
 * or a walk of at most 400 m between stations, each ride boarded and left within 1500 m of the
 * start and the end. Walks go along the streets, first east or west, then north or south, at
 * 1.2 m/s; a ride takes the straight legs between its stations at its line's speed, after half
 * its interval of waiting. Sort 1 puts the fewest rides first, 2 the least walking, 3 the shortest
 * time. Each plan: name (its lines joined by "→"), duration (s), distance and walk_distance (m),
 * segments: {"type": "walk", distance, duration, "to": the station or "终点", "steps":
 * [{direction, distance, points}]} or {"type": "bus"|"subway", "line", distance, duration,
 * "stations": [{name, lat, lon}]}. Unreadable points or sort get 400; no plan is an empty list.
 */
class BusHandler implements HttpHandler {

    private static final double UNITS = 3600 * 2560;
    private static final double WALK_SPEED = 1.2;
    private static final int WALK_MAX = 1500, CHANGE_MAX = 400, PLANS = 5;

    private static class Station {
        String name;
        double lon, lat;
    }

    private static class Line {
        String name, type;
        double speed;
        int wait;
        List<Station> stations = new ArrayList<Station>();
    }

    // A ride from stations[from] to stations[to] of a line, either way along it.
    private static class Ride {
        Line line;
        int from, to;

        Ride(Line line, int from, int to) {
            this.line = line;
            this.from = from;
            this.to = to;
        }

        Station board() {
            return line.stations.get(from);
        }

        Station leave() {
            return line.stations.get(to);
        }

        double distance() {
            double d = 0;
            int step = to > from ? 1 : -1;
            for (int i = from; i != to; i += step) {
                Station a = line.stations.get(i), b = line.stations.get(i + step);
                d += Math.hypot(east(a.lon, b.lon, a.lat), north(a.lat, b.lat));
            }
            return d;
        }

        int duration() {
            return (int) Math.round(line.wait + distance() / line.speed);
        }
    }

    private static class Plan {
        List<Ride> rides = new ArrayList<Ride>();
        int walk, duration, distance;
        JSONArray segments = new JSONArray();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            JSONObject params = ReplacementServer.readParams(exchange);
            double[] start = point(params.getString("start"));
            double[] end = point(params.getString("end"));
            int sort = params.getInt("sort");
            if (sort < 1 || sort > 3) {
                throw new JSONException("sort");
            }
            List<Plan> plans = plan(lines(), start, end);
            Collections.sort(plans, order(sort));
            JSONArray list = new JSONArray();
            for (Plan plan : plans.subList(0, Math.min(PLANS, plans.size()))) {
                StringBuilder name = new StringBuilder();
                for (Ride ride : plan.rides) {
                    name.append(name.length() > 0 ? "→" : "").append(ride.line.name);
                }
                list.put(new JSONObject().put("name", name).put("duration", plan.duration)
                        .put("distance", plan.distance).put("walk_distance", plan.walk).put("segments", plan.segments));
            }
            ReplacementServer.replyJson(exchange, 200, new JSONObject().put("plans", list).toString());
        } catch (JSONException | IllegalArgumentException e) {
            ReplacementServer.replyError(exchange, 400, "query", e.getMessage());
        }
    }

    // "lat,lon" in map units to {lon, lat} in degrees
    private static double[] point(String text) {
        String[] parts = text.split(",");
        if (parts.length != 2) {
            throw new IllegalArgumentException(text);
        }
        return new double[]{Integer.parseInt(parts[1].trim()) / UNITS, Integer.parseInt(parts[0].trim()) / UNITS};
    }

    private static List<Line> lines() throws IOException, JSONException {
        JSONObject data = new JSONObject(new String(ReplacementServer.data("bus.json"), "UTF-8"));
        Map<String, Station> stations = new HashMap<String, Station>();
        JSONArray list = data.getJSONArray("stations");
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.getJSONObject(i);
            Station station = new Station();
            station.name = item.getString("name");
            station.lon = item.getDouble("lon");
            station.lat = item.getDouble("lat");
            stations.put(item.getString("id"), station);
        }
        List<Line> lines = new ArrayList<Line>();
        list = data.getJSONArray("lines");
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.getJSONObject(i);
            Line line = new Line();
            line.name = item.getString("name");
            line.type = item.getString("type");
            line.speed = item.getDouble("speed_kmh") / 3.6;
            line.wait = item.getInt("interval_min") * 30;
            JSONArray ids = item.getJSONArray("stations");
            for (int j = 0; j < ids.length(); j++) {
                line.stations.add(stations.get(ids.getString(j)));
            }
            lines.add(line);
        }
        return lines;
    }

    // metres east from lon1 to lon2 at the latitude, and north from lat1 to lat2
    private static double east(double lon1, double lon2, double lat) {
        return (lon2 - lon1) * 111320 * Math.cos(Math.toRadians(lat));
    }

    private static double north(double lat1, double lat2) {
        return (lat2 - lat1) * 110540;
    }

    private static int walkDistance(double[] from, double[] to) {
        return (int) Math.round(Math.abs(east(from[0], to[0], from[1])) + Math.abs(north(from[1], to[1])));
    }

    private static double[] at(Station station) {
        return new double[]{station.lon, station.lat};
    }

    /**
     * Every plan of one ride or two, the quickest of each sequence of lines.
     */
    private static List<Plan> plan(List<Line> lines, double[] start, double[] end) throws JSONException {
        Map<String, Plan> best = new HashMap<String, Plan>();
        for (Line first : lines) {
            for (int i = 0; i < first.stations.size(); i++) {
                if (walkDistance(start, at(first.stations.get(i))) > WALK_MAX) {
                    continue;
                }
                for (int j = 0; j < first.stations.size(); j++) {
                    if (j == i) {
                        continue;
                    }
                    Ride ride = new Ride(first, i, j);
                    if (walkDistance(at(ride.leave()), end) <= WALK_MAX) {
                        keep(best, build(start, end, ride, null));
                    }
                    for (Line second : lines) {
                        if (second == first) {
                            continue;
                        }
                        for (int k = 0; k < second.stations.size(); k++) {
                            if (walkDistance(at(ride.leave()), at(second.stations.get(k))) > CHANGE_MAX) {
                                continue;
                            }
                            for (int m = 0; m < second.stations.size(); m++) {
                                if (m != k && walkDistance(at(second.stations.get(m)), end) <= WALK_MAX) {
                                    keep(best, build(start, end, ride, new Ride(second, k, m)));
                                }
                            }
                        }
                    }
                }
            }
        }
        return new ArrayList<Plan>(best.values());
    }

    private static void keep(Map<String, Plan> best, Plan plan) {
        StringBuilder key = new StringBuilder();
        for (Ride ride : plan.rides) {
            key.append(ride.line.name).append(ride.to > ride.from ? '+' : '-');
        }
        Plan kept = best.get(key.toString());
        if (kept == null || plan.duration < kept.duration) {
            best.put(key.toString(), plan);
        }
    }

    private static Plan build(double[] start, double[] end, Ride first, Ride second) throws JSONException {
        Plan plan = new Plan();
        double[] from = start;
        for (Ride ride : second == null ? new Ride[]{first} : new Ride[]{first, second}) {
            walk(plan, from, at(ride.board()), ride.board().name);
            plan.rides.add(ride);
            int distance = (int) Math.round(ride.distance());
            JSONArray stations = new JSONArray();
            int step = ride.to > ride.from ? 1 : -1;
            for (int i = ride.from; i != ride.to + step; i += step) {
                Station station = ride.line.stations.get(i);
                stations.put(new JSONObject().put("name", station.name)
                        .put("lat", (int) Math.round(station.lat * UNITS)).put("lon", (int) Math.round(station.lon * UNITS)));
            }
            plan.segments.put(new JSONObject().put("type", ride.line.type).put("line", ride.line.name)
                    .put("distance", distance).put("duration", ride.duration()).put("stations", stations));
            plan.distance += distance;
            plan.duration += ride.duration();
            from = at(ride.leave());
        }
        walk(plan, from, end, "终点");
        return plan;
    }

    // The walk from one point to another, east or west first; none when they are the same place.
    private static void walk(Plan plan, double[] from, double[] to, String toName) throws JSONException {
        int distance = walkDistance(from, to);
        if (distance < 1) {
            return;
        }
        JSONArray steps = new JSONArray();
        double[] corner = {to[0], from[1]};
        int across = (int) Math.round(east(from[0], to[0], from[1]));
        int up = (int) Math.round(north(from[1], to[1]));
        if (across != 0) {
            steps.put(step(across > 0 ? "东" : "西", Math.abs(across), from, corner));
        }
        if (up != 0) {
            steps.put(step(up > 0 ? "北" : "南", Math.abs(up), corner, to));
        }
        int duration = (int) Math.round(distance / WALK_SPEED);
        plan.segments.put(new JSONObject().put("type", "walk").put("distance", distance).put("duration", duration)
                .put("to", toName).put("steps", steps));
        plan.walk += distance;
        plan.distance += distance;
        plan.duration += duration;
    }

    private static JSONObject step(String direction, int distance, double[] from, double[] to) throws JSONException {
        return new JSONObject().put("direction", direction).put("distance", distance).put("points", new JSONArray()
                .put(new JSONArray().put((int) Math.round(from[1] * UNITS)).put((int) Math.round(from[0] * UNITS)))
                .put(new JSONArray().put((int) Math.round(to[1] * UNITS)).put((int) Math.round(to[0] * UNITS))));
    }

    private static Comparator<Plan> order(final int sort) {
        return new Comparator<Plan>() {
            @Override
            public int compare(Plan a, Plan b) {
                int first = sort == 1 ? a.rides.size() - b.rides.size() : sort == 2 ? a.walk - b.walk : a.duration - b.duration;
                if (first != 0) {
                    return first;
                }
                return sort == 3 ? a.walk - b.walk : a.duration - b.duration;
            }
        };
    }
}
