package com.uu.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The map tile server, from the features of mapdata.json (points [lon, lat] in degrees):
 * GET /map/tile/{type}/{level}/{column}/{row} answers the tile of 72000 x 48000 units (1/2560 arc
 * second) times 4^level, at x from 184320000 and y from 0, as its reader reads it: type 2 the map
 * (TeleMapLayer, levels 0-4), 3 the e-eye cameras (TeleEEyeLayer, levels 0-1), 4 the gas stations
 * (TeleGasStation, levels 0-3); an empty body when the tile holds none of them.
 * Points are tile-local: x 0..255 across the tile; y 0..215.73 up it, stored over 0.846 (0..255),
 * as the readers multiply every stored y by 0.846. Lines and areas are cut at the tile edges.
 */
class MapTileHandler implements HttpHandler {

    private static final double UNITS = 3600 * 2560;
    private static final long WEST = 184320000;
    // label flags: visible (0x80) and enabled (0x40)
    private static final int SHOWN = 0xC0;
    // the point style id of road-name labels, and the layer type of the label layer
    private static final int ROAD_NAME = 26, LABELS = 90;

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String[] path = exchange.getRequestURI().getPath().split("/");
            if (path.length != 7) {
                throw new NumberFormatException("expected /map/tile/{type}/{level}/{column}/{row}");
            }
            int type = Integer.parseInt(path[3]);
            int level = Integer.parseInt(path[4]);
            int column = Integer.parseInt(path[5]);
            int row = Integer.parseInt(path[6]);
            int maxLevel = type == 2 ? 4 : type == 3 ? 1 : type == 4 ? 3 : -1;
            if (maxLevel < 0) {
                ReplacementServer.replyError(exchange, 400, "type", "unknown tile type " + type);
                return;
            }
            byte[] body = new byte[0];
            if (level >= 0 && level <= maxLevel) {
                JSONObject data = new JSONObject(new String(ReplacementServer.data("mapdata.json"), "UTF-8"));
                Tile tile = new Tile(level, column, row);
                body = type == 2 ? mapTile(data, tile) : type == 3 ? eEyeTile(data, tile) : gasTile(data, tile);
            }
            ReplacementServer.reply(exchange, 200, "application/octet-stream", body);
        } catch (JSONException | NumberFormatException e) {
            ReplacementServer.replyError(exchange, 400, "path", e.getMessage());
        }
    }

    static class Tile {
        final long x, y, width, height;

        Tile(int level, int column, int row) {
            width = 72000L << (2 * level);
            height = 48000L << (2 * level);
            x = WEST + column * width;
            y = row * height;
        }

        boolean holds(double[] p) {
            return p[0] >= x && p[0] < x + width && p[1] >= y && p[1] < y + height;
        }

        int localX(double[] p) {
            return clamp(Math.round((p[0] - x) * 255.0 / width));
        }

        int storedY(double[] p) {
            return clamp(Math.round((p[1] - y) * 215.73001098632812 / height / 0.846));
        }

        private static int clamp(long v) {
            return (int) Math.max(0, Math.min(255, v));
        }
    }

    // One layer of a map section: its type (the style index), record count and records.
    private static class Layer {
        final int type;
        int count;
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final DataOutputStream out = new DataOutputStream(bytes);

        Layer(int type) {
            this.type = type;
        }
    }

    // The tile's string table: UTF-8 texts, each starting on a whole word.
    private static class Strings {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final Map<String, Integer> offsets = new LinkedHashMap<String, Integer>();

        // the text's offset in words
        int add(String text) throws IOException {
            if (!offsets.containsKey(text)) {
                offsets.put(text, bytes.size() / 2);
                bytes.write(utf8(text));
                if (bytes.size() % 2 != 0) {
                    bytes.write(0);
                }
            }
            return offsets.get(text);
        }
    }

    /**
     * Format A: u8 S; S x {u16 start word, u16 end word, i8 kind} (the sections' place in the
     * tile); a pad byte if S is even; u16 W; W words of strings; the S sections; 2 bytes.
     * Section 1 (kind 1) holds the areas, section 2 (kind 2) the roads and then the labels.
     */
    static byte[] mapTile(JSONObject data, Tile tile) throws IOException, JSONException {
        Strings strings = new Strings();
        // areas, by type: kind 1..6, u8 n, n x (u8 x, u8 y), a convex ring drawn as a fan
        Map<Integer, Layer> areas = new TreeMap<Integer, Layer>();
        JSONArray list = data.getJSONArray("areas");
        for (int i = 0; i < list.length(); i++) {
            JSONObject area = list.getJSONObject(i);
            List<int[]> ring = local(clipRing(points(area.getJSONArray("points")), tile), tile);
            if (ring.size() > 1 && same(ring.get(0), ring.get(ring.size() - 1))) {
                ring.remove(ring.size() - 1);
            }
            if (ring.size() >= 3) {
                Layer layer = layer(areas, area.getInt("type"));
                layer.out.writeByte(area.optInt("kind", 1));
                layer.out.writeByte(ring.size());
                writePoints(layer.out, ring, false);
                layer.count++;
            }
        }
        // roads, by type: kind 11 once, then per piece u8 n, i8 code, n x (u8 x, u8 y), then a
        // byte; each piece also gets a road-name label (kind 26), 3 UTF-8 bytes a glyph
        Map<Integer, Layer> roads = new TreeMap<Integer, Layer>();
        Layer labels = new Layer(LABELS);
        list = data.getJSONArray("roads");
        for (int i = 0; i < list.length(); i++) {
            JSONObject road = list.getJSONObject(i);
            String name = road.getString("name");
            if (utf8(name).length != 3 * name.length()) {
                throw new JSONException("road name " + name + " is not all 3-byte UTF-8 characters");
            }
            for (List<double[]> piece : clipLine(points(road.getJSONArray("points")), tile)) {
                List<int[]> line = local(piece, tile);
                if (line.size() < 2) {
                    continue;
                }
                Layer layer = roads.get(road.getInt("type"));
                if (layer == null) {
                    layer = layer(roads, road.getInt("type"));
                    layer.out.writeByte(11);
                }
                layer.out.writeByte(line.size());
                layer.out.writeByte(0);
                writePoints(layer.out, line, false);
                layer.count++;
                // i16 id, u8 flags, i16 text word, u8 text length, u8 -, u8 m, m x (i16 x, i16 y)
                labels.out.writeByte(26);
                labels.out.writeShort(ROAD_NAME);
                labels.out.writeByte(SHOWN);
                writeText(labels.out, strings, name);
                labels.out.writeByte(line.size());
                writePoints(labels.out, line, true);
                labels.count++;
            }
        }
        for (Layer layer : roads.values()) {
            layer.out.writeByte(0);
        }
        list = data.getJSONArray("labels");
        for (int i = 0; i < list.length(); i++) {
            JSONObject label = list.getJSONObject(i);
            double[] p = units(label.getJSONArray("point"));
            if (!tile.holds(p)) {
                continue;
            }
            String name = label.getString("name");
            if (label.getInt("kind") == 21) {
                // i16 x, i16 y, i16 id, u8 flags, i16 text word, u8 text length, u8 -
                labels.out.writeByte(21);
                labels.out.writeShort(tile.localX(p));
                labels.out.writeShort(tile.storedY(p));
                labels.out.writeShort(label.getInt("id"));
                labels.out.writeByte(SHOWN);
            } else {
                // u8 x, u8 y, u8 flags, i16 label id, u8 layout, u8 style, i8 n = 1, then the text
                labels.out.writeByte(34);
                labels.out.writeByte(tile.localX(p));
                labels.out.writeByte(tile.storedY(p));
                labels.out.writeByte(SHOWN);
                labels.out.writeShort(label.getInt("id"));
                labels.out.writeByte(0);
                labels.out.writeByte(0);
                labels.out.writeByte(1);
            }
            writeText(labels.out, strings, name);
            labels.count++;
        }

        List<byte[]> sections = new ArrayList<byte[]>();
        List<Integer> kinds = new ArrayList<Integer>();
        if (!areas.isEmpty()) {
            sections.add(section(new ArrayList<Layer>(areas.values())));
            kinds.add(1);
        }
        List<Layer> upper = new ArrayList<Layer>(roads.values());
        if (labels.count > 0) {
            upper.add(labels);
        }
        if (!upper.isEmpty()) {
            sections.add(section(upper));
            kinds.add(2);
        }
        if (sections.isEmpty()) {
            return new byte[0];
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        int count = sections.size();
        out.writeByte(count);
        int words = (1 + 5 * count + 1) / 2 + 1 + strings.bytes.size() / 2;
        for (int i = 0; i < count; i++) {
            out.writeShort(words);
            words += sections.get(i).length / 2;
            out.writeShort(words);
            out.writeByte(kinds.get(i));
        }
        if (count % 2 == 0) {
            out.writeByte(0);
        }
        out.writeShort(strings.bytes.size() / 2);
        strings.bytes.writeTo(out);
        for (byte[] section : sections) {
            out.write(section);
        }
        out.writeShort(0);
        return bytes.toByteArray();
    }

    /**
     * A section: u8 N; N x {u8 type, u16 offset, u16 count}; a pad byte if N is even; u16 total;
     * the layers. Offsets and total are in words from the total field, so the first layer is at
     * 1 and the reader's last size, 2 total - 2 offset + 2, ends where the last layer ends.
     * Every layer is a whole number of words but the label layer, which comes last and is padded;
     * the reader reads records straight on, so that pad becomes the first of the 2 closing bytes.
     */
    private static byte[] section(List<Layer> layers) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(layers.size());
        int words = 1;
        for (Layer layer : layers) {
            out.writeByte(layer.type);
            out.writeShort(words);
            out.writeShort(layer.count);
            words += (layer.bytes.size() + 1) / 2;
        }
        if (layers.size() % 2 == 0) {
            out.writeByte(0);
        }
        out.writeShort(words - 1);
        for (Layer layer : layers) {
            layer.bytes.writeTo(out);
            if (layer.bytes.size() % 2 != 0) {
                out.writeByte(0);
            }
        }
        return bytes.toByteArray();
    }

    /**
     * Format B: u16 C; C x {u16 kind, u16 n}; then per kind n x {u8 x, u8 y, u8 flags,
     * i8 speed / 5, u16 -}.
     */
    private static byte[] eEyeTile(JSONObject data, Tile tile) throws IOException, JSONException {
        Map<Integer, List<JSONObject>> kinds = new TreeMap<Integer, List<JSONObject>>();
        JSONArray list = data.getJSONArray("eeyes");
        for (int i = 0; i < list.length(); i++) {
            JSONObject camera = list.getJSONObject(i);
            if (tile.holds(units(camera.getJSONArray("point")))) {
                group(kinds, camera.getInt("kind")).add(camera);
            }
        }
        if (kinds.isEmpty()) {
            return new byte[0];
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(kinds.size());
        for (Map.Entry<Integer, List<JSONObject>> kind : kinds.entrySet()) {
            out.writeShort(kind.getKey());
            out.writeShort(kind.getValue().size());
        }
        for (List<JSONObject> cameras : kinds.values()) {
            for (JSONObject camera : cameras) {
                double[] p = units(camera.getJSONArray("point"));
                out.writeByte(tile.localX(p));
                out.writeByte(tile.storedY(p));
                out.writeByte(SHOWN);
                out.writeByte(camera.getInt("speed") / 5);
                out.writeShort(0);
            }
        }
        return bytes.toByteArray();
    }

    /**
     * Format C: i32 T; T bytes of UTF-8 names; u16 G; G x {i32 offset of the group's first record
     * in the tile, u16 n}; then per group n x {u8 x, u8 y, i16 id, i32 name offset, i32 name
     * length} (bytes); a pad byte if T is odd. The stations are grouped by id.
     */
    private static byte[] gasTile(JSONObject data, Tile tile) throws IOException, JSONException {
        Map<Integer, List<JSONObject>> groups = new TreeMap<Integer, List<JSONObject>>();
        JSONArray list = data.getJSONArray("gas");
        for (int i = 0; i < list.length(); i++) {
            JSONObject station = list.getJSONObject(i);
            if (tile.holds(units(station.getJSONArray("point")))) {
                group(groups, station.getInt("id")).add(station);
            }
        }
        if (groups.isEmpty()) {
            return new byte[0];
        }
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        ByteArrayOutputStream records = new ByteArrayOutputStream();
        DataOutputStream record = new DataOutputStream(records);
        for (List<JSONObject> stations : groups.values()) {
            for (JSONObject station : stations) {
                double[] p = units(station.getJSONArray("point"));
                byte[] name = utf8(station.getString("name"));
                record.writeByte(tile.localX(p));
                record.writeByte(tile.storedY(p));
                record.writeShort(station.getInt("id"));
                record.writeInt(text.size());
                record.writeInt(name.length);
                text.write(name);
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(text.size());
        text.writeTo(out);
        out.writeShort(groups.size());
        int offset = 4 + text.size() + 2 + 6 * groups.size();
        for (List<JSONObject> stations : groups.values()) {
            out.writeInt(offset);
            out.writeShort(stations.size());
            offset += 12 * stations.size();
        }
        records.writeTo(out);
        if (text.size() % 2 != 0) {
            out.writeByte(0);
        }
        return bytes.toByteArray();
    }

    private static Layer layer(Map<Integer, Layer> layers, int type) {
        if (!layers.containsKey(type)) {
            layers.put(type, new Layer(type));
        }
        return layers.get(type);
    }

    private static List<JSONObject> group(Map<Integer, List<JSONObject>> groups, int key) {
        if (!groups.containsKey(key)) {
            groups.put(key, new ArrayList<JSONObject>());
        }
        return groups.get(key);
    }

    // the points as (x, y) bytes, or shorts when wide
    private static void writePoints(DataOutputStream out, List<int[]> points, boolean wide) throws IOException {
        for (int[] p : points) {
            if (wide) {
                out.writeShort(p[0]);
                out.writeShort(p[1]);
            } else {
                out.writeByte(p[0]);
                out.writeByte(p[1]);
            }
        }
    }

    // a text entry: i16 word offset in the string table, u8 length in bytes, u8 -
    private static void writeText(DataOutputStream out, Strings strings, String text) throws IOException {
        out.writeShort(strings.add(text));
        out.writeByte(utf8(text).length);
        out.writeByte(0);
    }

    private static byte[] utf8(String text) throws IOException {
        byte[] bytes = text.getBytes("UTF-8");
        if (bytes.length > 255) {
            throw new IOException("text longer than 255 bytes: " + text);
        }
        return bytes;
    }

    private static double[] units(JSONArray point) throws JSONException {
        return new double[]{Math.round(point.getDouble(0) * UNITS), Math.round(point.getDouble(1) * UNITS)};
    }

    private static List<double[]> points(JSONArray points) throws JSONException {
        List<double[]> list = new ArrayList<double[]>();
        for (int i = 0; i < points.length(); i++) {
            list.add(units(points.getJSONArray(i)));
        }
        return list;
    }

    private static boolean same(int[] a, int[] b) {
        return a[0] == b[0] && a[1] == b[1];
    }

    // The points in tile-local bytes (x, stored y), repeats dropped.
    private static List<int[]> local(List<double[]> points, Tile tile) {
        List<int[]> list = new ArrayList<int[]>();
        for (double[] p : points) {
            int[] q = {tile.localX(p), tile.storedY(p)};
            if (list.isEmpty() || !same(list.get(list.size() - 1), q)) {
                list.add(q);
            }
        }
        return list;
    }

    private static double[] lerp(double[] a, double[] b, double t) {
        return new double[]{a[0] + (b[0] - a[0]) * t, a[1] + (b[1] - a[1]) * t};
    }

    // The pieces of a polyline inside the tile (Liang-Barsky on each segment).
    private static List<List<double[]>> clipLine(List<double[]> points, Tile tile) {
        List<List<double[]>> pieces = new ArrayList<List<double[]>>();
        List<double[]> piece = null;
        for (int i = 0; i + 1 < points.size(); i++) {
            double[] a = points.get(i);
            double[] b = points.get(i + 1);
            double dx = b[0] - a[0];
            double dy = b[1] - a[1];
            double[] p = {-dx, dx, -dy, dy};
            double[] q = {a[0] - tile.x, tile.x + tile.width - a[0], a[1] - tile.y, tile.y + tile.height - a[1]};
            double t0 = 0;
            double t1 = 1;
            for (int e = 0; e < 4; e++) {
                if (p[e] == 0) {
                    t1 = q[e] < 0 ? -1 : t1;
                } else if (p[e] < 0) {
                    t0 = Math.max(t0, q[e] / p[e]);
                } else {
                    t1 = Math.min(t1, q[e] / p[e]);
                }
            }
            if (t0 >= t1) {
                piece = null;
                continue;
            }
            if (piece == null || t0 > 0) {
                piece = new ArrayList<double[]>();
                piece.add(lerp(a, b, t0));
                pieces.add(piece);
            }
            piece.add(lerp(a, b, t1));
            if (t1 < 1) {
                piece = null;
            }
        }
        return pieces;
    }

    // A ring cut to the tile (Sutherland-Hodgman on the west, south, east and north edges).
    private static List<double[]> clipRing(List<double[]> ring, Tile tile) {
        double[] edges = {tile.x, tile.y, tile.x + tile.width, tile.y + tile.height};
        for (int e = 0; e < 4; e++) {
            int axis = e % 2;
            List<double[]> in = ring;
            ring = new ArrayList<double[]>();
            for (int i = 0; i < in.size(); i++) {
                double[] a = in.get((i + in.size() - 1) % in.size());
                double[] b = in.get(i);
                boolean aIn = e < 2 ? a[axis] >= edges[e] : a[axis] <= edges[e];
                boolean bIn = e < 2 ? b[axis] >= edges[e] : b[axis] <= edges[e];
                if (aIn != bIn) {
                    ring.add(lerp(a, b, (edges[e] - a[axis]) / (b[axis] - a[axis])));
                }
                if (bIn) {
                    ring.add(b);
                }
            }
        }
        return ring;
    }
}
