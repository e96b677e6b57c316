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

/**
 * The map-match data server, from the roads of roads.json (points in degrees):
 * GET /soul/map/versions/mm answers {"mm": version};
 * GET /soul/map/match/{version}/0/{x}/{y} answers the block of 72000 x 48000 units (1/2560 arc
 * second) at x from 184320000 and y from 0: the roads cut at the block edges into links, in a
 * container of one block (3-byte length counting itself, int x, int y, the block), or nothing
 * when no road crosses the block.
 */
class MapMatchHandler implements HttpHandler {

    private static final double UNITS = 3600 * 2560;
    private static final int WIDTH = 72000, HEIGHT = 48000, WEST = 184320000;
    // neighbour codes by (dx + 1) * 3 + (dy + 1), as the block reader reads them
    private static final int[] CODES = {6, 7, 8, 5, 0, 1, 4, 3, 2};

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            JSONObject data = new JSONObject(new String(ReplacementServer.data("roads.json"), "UTF-8"));
            String[] path = exchange.getRequestURI().getPath().split("/");
            if (path[path.length - 1].equals("mm")) {
                ReplacementServer.replyJson(exchange, 200, new JSONObject().put("mm", data.getString("version")).toString());
                return;
            }
            int bx = Integer.parseInt(path[path.length - 2]);
            int by = Integer.parseInt(path[path.length - 1]);
            ReplacementServer.reply(exchange, 200, "application/octet-stream", block(links(data.getJSONArray("roads")), bx, by));
        } catch (JSONException | NumberFormatException e) {
            ReplacementServer.replyError(exchange, 400, "path", e.getMessage());
        }
    }

    /**
     * A road's piece inside one block, with its flags and points in units.
     */
    private static class Link {
        int bx, by, flags, levelBits;
        List<long[]> points = new ArrayList<long[]>();
    }

    // The roads cut at every block edge they cross; each piece lies in one block.
    private static List<Link> links(JSONArray roads) throws JSONException {
        List<Link> links = new ArrayList<Link>();
        for (int r = 0; r < roads.length(); r++) {
            JSONObject road = roads.getJSONObject(r);
            JSONArray points = road.getJSONArray("points");
            // two-way (bit 22, type 0 in bits 30-31), road class in bits 25-29, level in bits 4-7
            int flags = (1 << 22) | (road.getInt("road_class") << 25);
            Link link = null;
            for (int i = 0; i + 1 < points.length(); i++) {
                long[] a = units(points.getJSONArray(i));
                long[] b = units(points.getJSONArray(i + 1));
                List<Double> cuts = new ArrayList<Double>();
                cuts.add(0.0);
                addCuts(cuts, a[0] - WEST, b[0] - WEST, WIDTH);
                addCuts(cuts, a[1], b[1], HEIGHT);
                cuts.add(1.0);
                java.util.Collections.sort(cuts);
                for (int c = 0; c + 1 < cuts.size(); c++) {
                    long[] from = lerp(a, b, cuts.get(c));
                    long[] to = lerp(a, b, cuts.get(c + 1));
                    long[] middle = lerp(a, b, (cuts.get(c) + cuts.get(c + 1)) / 2);
                    if (from[0] == to[0] && from[1] == to[1]) {
                        continue;
                    }
                    int bx = (int) Math.floorDiv(middle[0] - WEST, WIDTH);
                    int by = (int) Math.floorDiv(middle[1], HEIGHT);
                    if (link == null || link.bx != bx || link.by != by) {
                        link = new Link();
                        link.bx = bx;
                        link.by = by;
                        link.flags = flags;
                        link.levelBits = road.getInt("level") << 4;
                        link.points.add(from);
                        links.add(link);
                    }
                    link.points.add(to);
                }
            }
            link = null;
        }
        return links;
    }

    private static long[] units(JSONArray point) throws JSONException {
        return new long[]{Math.round(point.getDouble(0) * UNITS), Math.round(point.getDouble(1) * UNITS)};
    }

    private static long[] lerp(long[] a, long[] b, double t) {
        return new long[]{Math.round(a[0] + (b[0] - a[0]) * t), Math.round(a[1] + (b[1] - a[1]) * t)};
    }

    // The fractions of the way from a to b where it crosses a multiple of size.
    private static void addCuts(List<Double> cuts, long a, long b, int size) {
        for (long edge = Math.floorDiv(Math.min(a, b), size) + 1; edge * size < Math.max(a, b); edge++) {
            cuts.add((edge * size - a) / (double) (b - a));
        }
    }

    private static byte[] block(List<Link> all, int bx, int by) throws IOException {
        List<Link> links = new ArrayList<Link>();
        for (Link link : all) {
            if (link.bx == bx && link.by == by) {
                links.add(link);
            }
        }
        if (links.isEmpty()) {
            return new byte[0];
        }
        // nodes: the ends of this block's links, each listing every link that ends there
        Map<String, List<int[]>> nodes = new LinkedHashMap<String, List<int[]>>();
        for (Link link : links) {
            for (long[] end : new long[][]{link.points.get(0), link.points.get(link.points.size() - 1)}) {
                String key = end[0] + "," + end[1];
                if (!nodes.containsKey(key)) {
                    List<int[]> entries = new ArrayList<int[]>();
                    for (Link other : all) {
                        long[] first = other.points.get(0);
                        long[] last = other.points.get(other.points.size() - 1);
                        if ((first[0] == end[0] && first[1] == end[1]) || (last[0] == end[0] && last[1] == end[1])) {
                            int index = 0;
                            for (Link sibling : all) {
                                if (sibling == other) {
                                    break;
                                }
                                if (sibling.bx == other.bx && sibling.by == other.by) {
                                    index++;
                                }
                            }
                            entries.add(new int[]{CODES[(other.bx - bx + 1) * 3 + (other.by - by + 1)], index});
                        }
                    }
                    nodes.put(key, entries);
                }
            }
        }
        // offsets as the reader counts them: 20, then 11 a link, then the nodes, then the points
        int offset = 20 + 11 * links.size();
        Map<String, Integer> nodeOffsets = new LinkedHashMap<String, Integer>();
        for (Map.Entry<String, List<int[]>> node : nodes.entrySet()) {
            nodeOffsets.put(node.getKey(), offset);
            offset += 5 + 4 * node.getValue().size();
        }
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(payload);
        out.writeInt(bx * 100000 + by);
        out.writeShort(links.size());
        out.writeShort(nodes.size());
        out.writeByte(0);
        for (Link link : links) {
            long[] first = link.points.get(0);
            long[] last = link.points.get(link.points.size() - 1);
            out.writeShort(offset);
            out.writeShort(nodeOffsets.get(first[0] + "," + first[1]));
            out.writeShort(nodeOffsets.get(last[0] + "," + last[1]));
            out.writeInt(link.flags);
            out.writeByte(link.levelBits);
            offset += 2 + 2 * link.points.size();
        }
        for (List<int[]> entries : nodes.values()) {
            out.writeShort(0);
            out.writeByte(entries.size());
            out.writeByte(0);
            out.writeByte(0);
            for (int[] entry : entries) {
                out.writeShort(entry[0]);
                out.writeShort(entry[1]);
            }
        }
        long originX = WEST + (long) bx * WIDTH;
        long originY = (long) by * HEIGHT;
        for (Link link : links) {
            out.writeShort(link.points.size());
            for (long[] point : link.points) {
                // x 0..255 across the block; y scaled to 0..215.73 and stored over 0.846
                out.writeByte((int) Math.round((point[0] - originX) * 255.0 / WIDTH));
                out.writeByte((int) Math.round((point[1] - originY) * 215.73001098632812 / HEIGHT / 0.846));
            }
        }
        ByteArrayOutputStream container = new ByteArrayOutputStream();
        DataOutputStream head = new DataOutputStream(container);
        int length = 3 + 8 + payload.size();
        head.writeByte(length >> 16);
        head.writeShort(length & 0xffff);
        head.writeInt(bx);
        head.writeInt(by);
        head.write(payload.toByteArray());
        return container.toByteArray();
    }
}
