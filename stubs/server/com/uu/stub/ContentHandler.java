package com.uu.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.TimeZone;

/**
 * The content servers the app's managers ask, from the data files beside it:
 * GET /version/check?version&channel answers {"software": the newest release of versions.json
 * for the channel, "help_version": the version of help.json, "logo_version": that of the start
 * logo in adv.json}; GET /product/update_log?version answers {"version", "log"}, the release's
 * update log (empty for a version not listed); GET /help/info answers the help info of
 * help.json; GET /messages/count?after=N answers {"count"} and GET /messages?after=N
 * {"messages": [...]}, the messages of messages.json with an id above N. Times in the files are
 * Beijing time "yyyy-MM-dd HH:mm" and are answered in milliseconds. (The replies of
 * feedback.json are served by FeedbackHandler.)
 */
class ContentHandler implements HttpHandler {

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            JSONObject params = ReplacementServer.readParams(exchange);
            if (!exchange.getRequestMethod().equals("GET")) {
                ReplacementServer.replyError(exchange, 405, "method", exchange.getRequestMethod());
            } else if (path.equals("/version/check")) {
                ReplacementServer.replyJson(exchange, 200, new JSONObject()
                        .put("software", newest(params.optString("channel")))
                        .put("help_version", json("help.json").getInt("version"))
                        .put("logo_version", json("adv.json").getJSONObject("logo").getInt("version")).toString());
            } else if (path.equals("/product/update_log")) {
                JSONObject release = release(params.getString("version"));
                ReplacementServer.replyJson(exchange, 200, new JSONObject().put("version", params.getString("version"))
                        .put("log", release == null ? new JSONArray() : release.getJSONArray("update_log")).toString());
            } else if (path.equals("/help/info")) {
                ReplacementServer.replyJson(exchange, 200, json("help.json").toString());
            } else if (path.equals("/messages") || path.equals("/messages/count")) {
                JSONArray messages = after(array("messages.json"), params.getLong("after"), null);
                ReplacementServer.replyJson(exchange, 200, (path.equals("/messages")
                        ? new JSONObject().put("messages", messages) : new JSONObject().put("count", messages.length())).toString());
            } else {
                ReplacementServer.replyError(exchange, 404, "path", path);
            }
        } catch (JSONException e) {
            ReplacementServer.replyError(exchange, 400, "query", e.getMessage());
        }
    }

    static JSONObject json(String name) throws IOException, JSONException {
        return new JSONObject(new String(ReplacementServer.data(name), "UTF-8"));
    }

    static JSONArray array(String name) throws IOException, JSONException {
        return new JSONArray(new String(ReplacementServer.data(name), "UTF-8"));
    }

    // Beijing time "yyyy-MM-dd HH:mm" in milliseconds.
    static long millis(String time) throws JSONException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        format.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        try {
            return format.parse(time).getTime();
        } catch (ParseException e) {
            throw new JSONException("not a time: " + time);
        }
    }

    // The release of that version; null when none is listed.
    private static JSONObject release(String version) throws IOException, JSONException {
        JSONArray releases = json("versions.json").getJSONArray("releases");
        for (int i = 0; i < releases.length(); i++) {
            if (releases.getJSONObject(i).getString("version").equals(version)) {
                return releases.getJSONObject(i);
            }
        }
        return null;
    }

    // The newest release for the channel, without its update log; null when there is none.
    private static JSONObject newest(String channel) throws IOException, JSONException {
        JSONArray releases = json("versions.json").getJSONArray("releases");
        JSONObject newest = null;
        for (int i = 0; i < releases.length(); i++) {
            JSONObject release = releases.getJSONObject(i);
            String channels = release.getJSONArray("channels").toString();
            if ((channels.contains("\"*\"") || channels.contains(JSONObject.quote(channel)))
                    && (newest == null || compare(release.getString("version"), newest.getString("version")) > 0)) {
                newest = release;
            }
        }
        if (newest == null) {
            return null;
        }
        return new JSONObject().put("version", newest.getString("version")).put("description", newest.getString("description"))
                .put("size", newest.getLong("size")).put("released", newest.getString("released"));
    }

    // Dotted version names compared part by part as numbers.
    private static int compare(String a, String b) {
        String[] left = a.split("\\.");
        String[] right = b.split("\\.");
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            int diff = (i < left.length ? Integer.parseInt(left[i]) : 0) - (i < right.length ? Integer.parseInt(right[i]) : 0);
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    /**
     * The items with an id above the given one, addressed ("to") to the uuid or to all when a
     * uuid is given, each without "to" and with its time in milliseconds.
     */
    static JSONArray after(JSONArray items, long id, String uuid) throws JSONException {
        JSONArray found = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            String to = item.optString("to", "*");
            if (item.getLong("id") > id && (uuid == null || to.equals("*") || to.equals(uuid))) {
                JSONObject answer = new JSONObject();
                for (Iterator<String> names = item.keys(); names.hasNext(); ) {
                    String name = names.next();
                    answer.put(name, name.equals("time") ? millis(item.getString(name)) : item.get(name));
                }
                answer.remove("to");
                found.put(answer);
            }
        }
        return found;
    }
}
