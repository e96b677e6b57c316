package com.uu.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The feedback server: each installation's (uuid's) conversation with the service desk.
 * POST /feedback/files keeps the "file" part of a multipart body (a voice or a picture) and answers
 * 201 {"url"}, where GET /feedback/files/{name} serves it back. POST /feedback/messages takes a
 * JSON message {uuid, type, ...} and answers 201 with it as kept (its id, time and "mine": true),
 * or 422 naming the field at fault: type 1 text (content, 1 to 512 characters), 2 voice
 * (voice_url of a kept file, duration 1 to 60 seconds), 3 location (longitude, latitude, address,
 * name), 4 picture (picture_url of a kept file), 5 picture with a text (content, 1 to 100
 * characters), 6 picture with a voice (voice_url, duration 1 to 30). GET
 * /feedback/messages?uuid&after=N&count=M answers {"messages": [...], "more"}: the conversation
 * in id order after id N, at most M of it, "more" when some is left. The conversation is what the
 * uuid sent and the replies of feedback.json to it or to all ("*"), which are "mine": false; a sent
 * message's id is above every reply's.
 */
class FeedbackHandler implements HttpHandler {

    private static final Map<String, byte[]> fileData = new HashMap<String, byte[]>();
    private static final Map<String, String> fileTypes = new HashMap<String, String>();
    private static final List<JSONObject> sent = new ArrayList<JSONObject>();
    private static long lastId;

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        try {
            if (method.equals("GET") && path.startsWith("/feedback/files/")) {
                String name = path.substring("/feedback/files/".length());
                synchronized (FeedbackHandler.class) {
                    ReplacementServer.reply(exchange, fileData.containsKey(name) ? 200 : 404, fileTypes.get(name), fileData.get(name));
                }
            } else if (method.equals("POST") && path.equals("/feedback/files")) {
                keepFile(exchange);
            } else if (method.equals("POST") && path.equals("/feedback/messages")) {
                keepMessage(exchange, ReplacementServer.readParams(exchange));
            } else if (method.equals("GET") && path.equals("/feedback/messages")) {
                JSONObject params = ReplacementServer.readParams(exchange);
                ReplacementServer.replyJson(exchange, 200, conversation(params.getString("uuid"),
                        params.optLong("after"), params.optInt("count", 16)).toString());
            } else {
                ReplacementServer.replyError(exchange, 404, "path", path);
            }
        } catch (JSONException e) {
            ReplacementServer.replyError(exchange, 400, "query", e.getMessage());
        }
    }

    private static void keepFile(HttpExchange exchange) throws IOException, JSONException {
        String[] file = ReplacementServer.readFilePart(exchange, "file");
        if (file == null) {
            ReplacementServer.replyError(exchange, 422, "file", "missing");
            return;
        }
        String name = UUID.randomUUID() + "-" + file[1];
        synchronized (FeedbackHandler.class) {
            fileTypes.put(name, file[0]);
            fileData.put(name, file[2].getBytes("ISO-8859-1"));
        }
        ReplacementServer.replyJson(exchange, 201, new JSONObject()
                .put("url", ReplacementServer.baseUrl() + "/feedback/files/" + name).toString());
    }

    // Whether the url is one of the files kept here.
    private static synchronized boolean isKept(String url) {
        String prefix = ReplacementServer.baseUrl() + "/feedback/files/";
        return url != null && url.startsWith(prefix) && fileData.containsKey(url.substring(prefix.length()));
    }

    // The field at fault in a message; null when it is whole.
    private static String fault(JSONObject message) {
        int type = message.optInt("type");
        String content = message.optString("content").trim();
        int duration = message.optInt("duration");
        if (message.optString("uuid").isEmpty()) {
            return "uuid";
        } else if (type < 1 || type > 6) {
            return "type";
        } else if ((type == 1 && (content.isEmpty() || content.length() > 512))
                || (type == 5 && (content.isEmpty() || content.length() > 100))) {
            return "content";
        } else if ((type == 2 || type == 6) && !isKept(message.optString("voice_url", null))) {
            return "voice_url";
        } else if ((type == 2 && (duration < 1 || duration > 60)) || (type == 6 && (duration < 1 || duration > 30))) {
            return "duration";
        } else if (type >= 4 && !isKept(message.optString("picture_url", null))) {
            return "picture_url";
        } else if (type == 3 && !(message.opt("longitude") instanceof Number && message.opt("latitude") instanceof Number)) {
            return "location";
        } else if (type == 3 && message.optString("address").isEmpty()) {
            return "address";
        }
        return null;
    }

    private static void keepMessage(HttpExchange exchange, JSONObject message) throws IOException, JSONException {
        String fault = fault(message);
        if (fault != null) {
            ReplacementServer.replyError(exchange, 422, fault, "invalid");
            return;
        }
        JSONObject kept = new JSONObject(message.toString());
        synchronized (FeedbackHandler.class) {
            lastId = Math.max(lastId, lastReplyId()) + 1;
            kept.put("id", lastId).put("time", System.currentTimeMillis()).put("mine", true);
            sent.add(kept);
        }
        ReplacementServer.replyJson(exchange, 201, kept.toString());
    }

    private static long lastReplyId() throws IOException, JSONException {
        JSONArray replies = ContentHandler.array("feedback.json");
        long last = 0;
        for (int i = 0; i < replies.length(); i++) {
            last = Math.max(last, replies.getJSONObject(i).getLong("id"));
        }
        return last;
    }

    private static JSONObject conversation(String uuid, long after, int count) throws IOException, JSONException {
        List<JSONObject> items = new ArrayList<JSONObject>();
        JSONArray replies = ContentHandler.after(ContentHandler.array("feedback.json"), after, uuid);
        for (int i = 0; i < replies.length(); i++) {
            items.add(replies.getJSONObject(i).put("mine", false).put("type", replies.getJSONObject(i).optInt("type", 1)));
        }
        synchronized (FeedbackHandler.class) {
            for (JSONObject message : sent) {
                if (message.getLong("id") > after && message.getString("uuid").equals(uuid)) {
                    items.add(new JSONObject(message.toString()));
                }
            }
        }
        items.sort(new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Long.compare(a.optLong("id"), b.optLong("id"));
            }
        });
        JSONArray page = new JSONArray();
        for (int i = 0; i < items.size() && i < count; i++) {
            items.get(i).remove("uuid");
            page.put(items.get(i));
        }
        return new JSONObject().put("messages", page).put("more", items.size() > count);
    }
}
