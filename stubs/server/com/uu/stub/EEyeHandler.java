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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The e-eye server, from the cameras of mapdata.json (points [lon, lat] in degrees):
 * GET /apollo/eeye?blk=col.row[,col.row...]&mintype answers, big-endian, i16 status 0, i16 P,
 * then P packets, one a block asked for in the order asked (a repeat once): i32 col, i32 row,
 * i16 n, n x {i32 lon, i32 lat, i16 angle, u8 type, u8 speed limit (km/h), u8 road level,
 * u8 sub type}, the block's cameras of type mintype and up; a block with none gets n = 0. A
 * missing or non-numeric mintype is 0 (all). A block is 1152000 x 768000 units (1/2560 arc
 * second: 1/8 by 1/12 degree) at x from 184320000 and y from 0, as EEyeGuideManager counts them.
 * A blk it can't read gets 400.
 */
class EEyeHandler implements HttpHandler {

    private static final double UNITS = 3600 * 2560;
    private static final long WEST = 184320000;
    private static final long WIDTH = 1152000, HEIGHT = 768000;
    private static final Pattern BLOCK = Pattern.compile("(-?\\d{1,9})\\.(-?\\d{1,9})");

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, long[]> blocks;
        int minType;
        try {
            JSONObject params = ReplacementServer.readParams(exchange);
            blocks = blocks(params.optString("blk"));
            minType = minType(params.optString("mintype"));
        } catch (JSONException | IllegalArgumentException e) {
            ReplacementServer.replyError(exchange, 400, "blk", e.getMessage());
            return;
        }
        try {
            JSONArray cameras = new JSONObject(new String(ReplacementServer.data("mapdata.json"), "UTF-8")).getJSONArray("eeyes");
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeShort(0);
            out.writeShort(blocks.size());
            for (long[] block : blocks.values()) {
                List<JSONObject> held = new ArrayList<JSONObject>();
                for (int i = 0; i < cameras.length(); i++) {
                    JSONObject camera = cameras.getJSONObject(i);
                    long[] p = units(camera.getJSONArray("point"));
                    if (Math.floorDiv(p[0] - WEST, WIDTH) == block[0] && Math.floorDiv(p[1], HEIGHT) == block[1]
                            && camera.getInt("kind") >= minType) {
                        held.add(camera);
                    }
                }
                out.writeInt((int) block[0]);
                out.writeInt((int) block[1]);
                out.writeShort(held.size());
                for (JSONObject camera : held) {
                    long[] p = units(camera.getJSONArray("point"));
                    out.writeInt((int) p[0]);
                    out.writeInt((int) p[1]);
                    out.writeShort(field(camera, "angle", 0, 359));
                    out.writeByte(field(camera, "kind", 0, 255));
                    out.writeByte(field(camera, "speed", 0, 255));
                    out.writeByte(field(camera, "road_level", 0, 255));
                    out.writeByte(field(camera, "sub_type", 0, 255));
                }
            }
            ReplacementServer.reply(exchange, 200, "application/octet-stream", bytes.toByteArray());
        } catch (JSONException e) {
            ReplacementServer.replyError(exchange, 500, "eeyes", e.getMessage());
        }
    }

    // The blocks asked for, each once, in the order asked: {col, row} by "col.row".
    private static Map<String, long[]> blocks(String blk) {
        Map<String, long[]> blocks = new LinkedHashMap<String, long[]>();
        for (String block : blk.split(",", -1)) {
            Matcher m = BLOCK.matcher(block.trim());
            if (!m.matches()) {
                throw new IllegalArgumentException("expected blk=col.row[,col.row...], each a whole number of at most 9 digits");
            }
            long[] key = {Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2))};
            blocks.put(key[0] + "." + key[1], key);
        }
        if (blocks.size() > Short.MAX_VALUE) {
            throw new IllegalArgumentException("too many blocks: " + blocks.size());
        }
        return blocks;
    }

    // The lowest camera type asked for: 0 (all) when missing or not a number.
    private static int minType(String mintype) {
        try {
            return Integer.parseInt(mintype.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static int field(JSONObject camera, String name, int min, int max) throws JSONException {
        int value = camera.getInt(name);
        if (value < min || value > max) {
            throw new JSONException("camera " + name + " " + value + " outside " + min + ".." + max);
        }
        return value;
    }

    private static long[] units(JSONArray point) throws JSONException {
        return new long[]{Math.round(point.getDouble(0) * UNITS), Math.round(point.getDouble(1) * UNITS)};
    }
}
