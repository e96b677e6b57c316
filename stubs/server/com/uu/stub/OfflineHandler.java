package com.uu.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.DeflaterOutputStream;

/**
 * The offline map server, from the provinces and cities of offline.json (bounds [west, south,
 * east, north] in degrees): GET /{version}/meta_data.json lists them with the byte size of each
 * package, and GET /{version}/{name} answers the area's package, from byte N on (206) with a
 * "Range: bytes=N-" header. The package holds the map tiles (MapTileHandler, type 2) of levels
 * 0-4 over the area's bounds. As the root context it answers 404 to any other path.
 */
class OfflineHandler implements HttpHandler {

    private static final double UNITS = 3600 * 2560;
    private static final long WEST = 184320000;
    private static final int LEVELS = 5, GRANULARITY = 2;
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-");

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            JSONObject offline = new JSONObject(new String(ReplacementServer.data("offline.json"), "UTF-8"));
            String[] path = exchange.getRequestURI().getPath().split("/", -1);
            if (!exchange.getRequestMethod().equals("GET") || path.length != 3 || !path[0].isEmpty()
                    || !path[1].equals(offline.getString("version"))) {
                ReplacementServer.replyError(exchange, 404, "path", "not found");
                return;
            }
            JSONObject data = new JSONObject(new String(ReplacementServer.data("mapdata.json"), "UTF-8"));
            JSONArray provinces = offline.getJSONArray("areas");
            if (path[2].equals("meta_data.json")) {
                JSONArray meta = new JSONArray();
                for (int i = 0; i < provinces.length(); i++) {
                    JSONObject province = provinces.getJSONObject(i);
                    JSONArray cities = province.getJSONArray("pro_city");
                    JSONArray metaCities = new JSONArray();
                    for (int j = 0; j < cities.length(); j++) {
                        JSONObject city = cities.getJSONObject(j);
                        metaCities.put(new JSONObject().put("city_name", city.getString("city_name"))
                                .put("size", pack(data, city.getJSONArray("bounds")).length));
                    }
                    meta.put(new JSONObject().put("province_name", province.getString("province_name"))
                            .put("size", pack(data, province.getJSONArray("bounds")).length)
                            .put("pro_city", metaCities));
                }
                ReplacementServer.replyJson(exchange, 200, meta.toString());
                return;
            }
            JSONArray bounds = bounds(provinces, path[2]);
            if (bounds == null) {
                ReplacementServer.replyError(exchange, 404, "name", "no area " + path[2]);
                return;
            }
            byte[] pack = pack(data, bounds);
            String range = exchange.getRequestHeaders().getFirst("Range");
            Matcher matcher = RANGE.matcher(range == null ? "" : range.trim());
            if (!matcher.matches()) {
                exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
                ReplacementServer.reply(exchange, 200, "application/octet-stream", pack);
                return;
            }
            int start = new BigInteger(matcher.group(1)).min(BigInteger.valueOf(pack.length)).intValue();
            if (start >= pack.length) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + pack.length);
                ReplacementServer.replyError(exchange, 416, "Range", "starts at or past " + pack.length);
                return;
            }
            exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + (pack.length - 1) + "/" + pack.length);
            ReplacementServer.reply(exchange, 206, "application/octet-stream", Arrays.copyOfRange(pack, start, pack.length));
        } catch (JSONException e) {
            ReplacementServer.replyError(exchange, 500, "data", e.getMessage());
        }
    }

    // the bounds of the province or city of that name; null when there is none
    private static JSONArray bounds(JSONArray provinces, String name) throws JSONException {
        for (int i = 0; i < provinces.length(); i++) {
            JSONObject province = provinces.getJSONObject(i);
            if (province.getString("province_name").equals(name)) {
                return province.getJSONArray("bounds");
            }
            JSONArray cities = province.getJSONArray("pro_city");
            for (int j = 0; j < cities.length(); j++) {
                if (cities.getJSONObject(j).getString("city_name").equals(name)) {
                    return cities.getJSONObject(j).getJSONArray("bounds");
                }
            }
        }
        return null;
    }

    /**
     * Format D: u8 E; E x {u8 level, u8 g, u16 left, u16 top, u16 right, u16 bottom, i32 offset
     * of the entry's first block record}, the inclusive tile range holding the bounds, widened to
     * whole g x g blocks; then per entry its blocks' records {i32 pos, i32 size} in row-major
     * order; then the blocks, zlib-compressed. A block is g x g i16 payload lengths in words,
     * tile (column % g, row % g) at slot (row % g) g + column % g, then the payloads, each padded
     * to whole words.
     */
    private static byte[] pack(JSONObject data, JSONArray bounds) throws IOException, JSONException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        ByteArrayOutputStream records = new ByteArrayOutputStream();
        DataOutputStream record = new DataOutputStream(records);
        ByteArrayOutputStream blocks = new ByteArrayOutputStream();
        out.writeByte(LEVELS);
        for (int level = 0; level < LEVELS; level++) {
            long width = 72000L << (2 * level);
            long height = 48000L << (2 * level);
            int left = cell(units(bounds, 0) - WEST, width);
            int top = cell(units(bounds, 1), height);
            int right = cell(units(bounds, 2) - WEST, width);
            int bottom = cell(units(bounds, 3), height);
            if (right < left || bottom < top) {
                throw new JSONException("bounds not [west, south, east, north]: " + bounds);
            }
            right += GRANULARITY - 1 - (right - left) % GRANULARITY;
            bottom += GRANULARITY - 1 - (bottom - top) % GRANULARITY;
            if (right > 0xFFFF || bottom > 0xFFFF) {
                throw new JSONException("bounds outside the tile grid: " + bounds);
            }
            out.writeByte(level);
            out.writeByte(GRANULARITY);
            out.writeShort(left);
            out.writeShort(top);
            out.writeShort(right);
            out.writeShort(bottom);
            out.writeInt(records.size());
            for (int row = top; row <= bottom; row += GRANULARITY) {
                for (int column = left; column <= right; column += GRANULARITY) {
                    byte[] block = deflate(block(data, level, column, row));
                    record.writeInt(blocks.size());
                    record.writeInt(block.length);
                    blocks.write(block);
                }
            }
        }
        records.writeTo(out);
        blocks.writeTo(out);
        return bytes.toByteArray();
    }

    // the g x g tiles from (column, row), uncompressed
    private static byte[] block(JSONObject data, int level, int column, int row) throws IOException, JSONException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        ByteArrayOutputStream payloads = new ByteArrayOutputStream();
        for (int slot = 0; slot < GRANULARITY * GRANULARITY; slot++) {
            byte[] tile = MapTileHandler.mapTile(data,
                    new MapTileHandler.Tile(level, column + slot % GRANULARITY, row + slot / GRANULARITY));
            if ((tile.length + 1) / 2 > Short.MAX_VALUE) {
                throw new IOException("tile too long for format D: " + tile.length + " bytes");
            }
            out.writeShort((tile.length + 1) / 2);
            payloads.write(tile);
            if (tile.length % 2 != 0) {
                payloads.write(0);
            }
        }
        payloads.writeTo(out);
        return bytes.toByteArray();
    }

    private static byte[] deflate(byte[] data) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DeflaterOutputStream out = new DeflaterOutputStream(bytes);
        out.write(data);
        out.close();
        return bytes.toByteArray();
    }

    private static long units(JSONArray bounds, int i) throws JSONException {
        return Math.round(bounds.getDouble(i) * UNITS);
    }

    private static int cell(long units, long size) throws JSONException {
        long cell = Math.floorDiv(units, size);
        if (cell < 0 || cell > 0xFFFF) {
            throw new JSONException("bounds outside the tile grid");
        }
        return (int) cell;
    }
}
