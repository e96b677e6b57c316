package com.uu.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.UUID;

/**
 * The board server: the signed-in user's profile, gallery, email, phone, password, device uuid
 * and certifications under /user (with "Authorization: token <access token>", else 401), and
 * other users' profiles and galleries under /users/{uucode}. PUT and PATCH both update.
 */
class BoardHandler implements HttpHandler {

    private static final String[] BASIC = {"nickname", "sex", "birthday", "signature", "gravatar", "residence"};
    private static final String[] EXTRA = {"background", "hobbies", "living_skills"};
    private static final String[] CODES = {"out_ways", "sports", "pets"};

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Accounts.load();
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            boolean update = method.equals("PUT") || method.equals("PATCH");
            JSONObject params = ReplacementServer.readParams(exchange);
            synchronized (Accounts.class) {
                if (path.startsWith("/users/")) {
                    String[] parts = path.split("/");
                    JSONObject account = Accounts.byUucode.get(parts[2]);
                    if (account == null || parts.length != 4) {
                        ReplacementServer.reply(exchange, 404, null, null);
                    } else if (parts[3].equals("gallery")) {
                        ReplacementServer.replyJson(exchange, 200, gallery(account).toString());
                    } else {
                        JSONObject profile = profile(account);
                        profile.remove("is_superuser");
                        profile.remove("is_staff");
                        ReplacementServer.replyJson(exchange, 200, profile.toString());
                    }
                    return;
                }
                String uucode = Accounts.accessTokens.get(token(exchange));
                JSONObject account = uucode == null ? null : Accounts.byUucode.get(uucode);
                if (account == null) {
                    ReplacementServer.replyJson(exchange, 401, "{\"message\":\"bad token\"}");
                } else if (path.equals("/user/detailed") && !update) {
                    ReplacementServer.replyJson(exchange, 200, profile(account).toString());
                } else if (path.equals("/user") && update) {
                    copy(params, account.getJSONObject("profile"), BASIC);
                    ReplacementServer.reply(exchange, 204, null, null);
                } else if (path.equals("/user/detailed") && update) {
                    updateExtra(account.getJSONObject("profile"), params);
                    ReplacementServer.reply(exchange, 204, null, null);
                } else if (path.equals("/user/uuid") && update) {
                    account.put("uuid", params.optString("uuid"));
                    ReplacementServer.reply(exchange, 204, null, null);
                } else if (path.equals("/user/gallery")) {
                    ReplacementServer.replyJson(exchange, 200, gallery(account).toString());
                } else if (path.equals("/user/email")) {
                    ReplacementServer.replyJson(exchange, 200, new JSONObject().put("email", account.opt("email"))
                            .put("verified", account.optBoolean("email_verified")).toString());
                } else if (path.equals("/user/mobile") && method.equals("GET")) {
                    ReplacementServer.replyJson(exchange, 200, mobile(account).toString());
                } else if (path.equals("/user/mobile/captcha")) {
                    JSONObject owner = Accounts.byMobile(params.optString("mobile"));
                    if (!params.optString("mobile").matches("1\\d{10}") || (owner != null && owner != account)) {
                        ReplacementServer.replyError(exchange, 422, "mobile", "invalid");
                    } else {
                        String serie = Accounts.sendCaptcha(UUID.randomUUID().toString(), params.getString("mobile"));
                        ReplacementServer.replyJson(exchange, 200, new JSONObject().put("serie", serie).toString());
                    }
                } else if (path.equals("/user/mobile")) {
                    if (!Accounts.checkCaptcha(params.optString("serie"), params.optString("mobile"), params.optString("captcha"))) {
                        ReplacementServer.replyError(exchange, 422, "captcha", "invalid");
                    } else {
                        account.put("mobile", params.getString("mobile"));
                        ReplacementServer.replyJson(exchange, 201, mobile(account).toString());
                    }
                } else if (path.equals("/user/password_set")) {
                    ReplacementServer.replyJson(exchange, 200, new JSONObject().put("password_set", account.has("password")).toString());
                } else if (path.equals("/user/password")) {
                    if (account.has("password") && !account.getString("password").equals(params.optString("password"))) {
                        ReplacementServer.replyJson(exchange, 403, "{\"message\":\"wrong password\"}");
                    } else {
                        account.put("password", params.getString("new_password"));
                        ReplacementServer.reply(exchange, 204, null, null);
                    }
                } else if (path.equals("/user/certifications") && method.equals("GET")) {
                    ReplacementServer.replyJson(exchange, 200, list(account, "certifications").toString());
                } else if (path.equals("/user/certifications")) {
                    JSONArray photos = params.getJSONArray("photos");
                    for (int i = 0; i < photos.length(); i++) {
                        // status 0: waiting for review
                        list(account, "certifications").put(new JSONObject(photos.getJSONObject(i).toString()).put("status", 0));
                    }
                    ReplacementServer.reply(exchange, 204, null, null);
                } else {
                    ReplacementServer.reply(exchange, 404, null, null);
                }
            }
        } catch (JSONException e) {
            ReplacementServer.replyError(exchange, 400, "body", e.getMessage());
        }
    }

    private static String token(HttpExchange exchange) {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        return authorization != null && authorization.startsWith("token ") ? authorization.substring(6) : "";
    }

    private static JSONArray list(JSONObject account, String name) throws JSONException {
        if (!account.has(name)) {
            account.put(name, new JSONArray());
        }
        return account.getJSONArray(name);
    }

    private static JSONArray gallery(JSONObject account) throws JSONException {
        return list(account, "gallery");
    }

    private static JSONObject profile(JSONObject account) throws JSONException {
        if (!account.has("profile")) {
            account.put("profile", new JSONObject());
        }
        return new JSONObject(account.getJSONObject("profile").toString()).put("uucode", account.getString("uucode"));
    }

    private static JSONObject mobile(JSONObject account) throws JSONException {
        return new JSONObject().put("mobile", account.opt("mobile")).put("verified", account.has("mobile"));
    }

    private static void copy(JSONObject from, JSONObject to, String[] names) throws JSONException {
        for (String name : names) {
            if (from.has(name)) {
                to.put(name, from.get(name));
            }
        }
    }

    // Codes come as JSON-array text, the licence as its date.
    private static void updateExtra(JSONObject profile, JSONObject params) throws JSONException {
        copy(params, profile, EXTRA);
        if (params.has("emotion_status")) {
            profile.put("emotion_status", params.getInt("emotion_status"));
        }
        for (String name : CODES) {
            if (params.has(name)) {
                profile.put(name, new JSONArray(params.getString(name)));
            }
        }
        if (params.has("driver_license")) {
            profile.put("driver_license", new JSONObject().put("get_date", params.getString("driver_license")));
        }
    }
}
