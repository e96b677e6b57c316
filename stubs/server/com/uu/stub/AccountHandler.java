package com.uu.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.UUID;
import javax.imageio.ImageIO;

/**
 * The account server: captcha images, UU numbers, registration by number or mobile, SMS
 * captchas, the UU number of a mobile, and tokens (POST /oauth/2.0/token) by password, SMS
 * captcha or refresh token; signing in ends the account's earlier session, as on another device,
 * whose tokens are then refused. A wrong account, password, captcha or refresh token gets 403; a
 * reported account 422 with the error "reported" on "access"; other bad values 422.
 */
class AccountHandler implements HttpHandler {

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Accounts.load();
        try {
            JSONObject params = ReplacementServer.readParams(exchange);
            String path = exchange.getRequestURI().getPath();
            synchronized (Accounts.class) {
                if (path.equals("/oauth/2.0/token")) {
                    token(exchange, params);
                } else if (path.equals("/accounts/get_verify_code")) {
                    verifyImage(exchange, params.optString("vk"));
                } else if (path.equals("/accounts/random")) {
                    ReplacementServer.replyJson(exchange, 201, new JSONObject().put("uucode", Accounts.newUucode()).toString());
                } else if (path.equals("/accounts/join")) {
                    join(exchange, params);
                } else if (path.equals("/accounts/send_join_mobile_captcha")) {
                    sendCaptcha(exchange, params.optString("mobile"), Accounts.byMobile(params.optString("mobile")) == null);
                } else if (path.equals("/accounts/send_login_mobile_captcha")) {
                    sendCaptcha(exchange, params.optString("mobile"), Accounts.byMobile(params.optString("mobile")) != null);
                } else if (path.equals("/accounts/get_mobile_binded_uucode")) {
                    JSONObject account = Accounts.byMobile(params.optString("mobile"));
                    if (!Accounts.checkCaptcha(params.optString("serie"), params.optString("mobile"), params.optString("captcha"))) {
                        ReplacementServer.replyError(exchange, 422, "captcha", "invalid");
                    } else if (account == null) {
                        ReplacementServer.replyError(exchange, 404, "mobile", "missing");
                    } else {
                        ReplacementServer.replyJson(exchange, 200, new JSONObject().put("uucode", account.getString("uucode")).toString());
                    }
                } else if (path.equals("/accounts/join_by_mobile")) {
                    joinByMobile(exchange, params);
                } else {
                    ReplacementServer.reply(exchange, 404, null, null);
                }
            }
        } catch (JSONException e) {
            ReplacementServer.replyError(exchange, 400, "body", e.getMessage());
        }
    }

    private static void token(HttpExchange exchange, JSONObject form) throws IOException, JSONException {
        if (form.optString("client_id").isEmpty() || form.optString("client_secret").isEmpty()) {
            ReplacementServer.replyJson(exchange, 401, "{\"error\":\"invalid_client\"}");
            return;
        }
        String grant = form.optString("grant_type");
        JSONObject account = null;
        if (grant.equals("password")) {
            JSONObject named = form.has("userid") ? Accounts.byUucode.get(form.getString("userid"))
                    : Accounts.byMobile(form.optString("mobile"));
            if (named != null && named.has("password") && named.getString("password").equals(form.optString("password"))) {
                account = named;
            }
        } else if (grant.equals("captcha") || grant.equals("mobile_login_captcha")) {
            if (Accounts.checkCaptcha(form.optString("serie"), form.optString("mobile"), form.optString("captcha"))) {
                account = Accounts.byMobile(form.optString("mobile"));
            }
        } else if (grant.equals("refresh_token")) {
            String uucode = Accounts.refreshTokens.remove(form.optString("refresh_token"));
            account = uucode == null ? null : Accounts.byUucode.get(uucode);
        } else {
            ReplacementServer.replyJson(exchange, 400, "{\"error\":\"unsupported_grant_type\"}");
            return;
        }
        if (account == null) {
            ReplacementServer.replyJson(exchange, 403, "{\"message\":\"wrong account or password\"}");
        } else if (account.optBoolean("reported")) {
            ReplacementServer.replyError(exchange, 422, "access", "reported");
        } else {
            if (!grant.equals("refresh_token")) {
                Accounts.endSession(account.getString("uucode"));
            }
            ReplacementServer.replyJson(exchange, 200, Accounts.tokens(account.getString("uucode")).toString());
        }
    }

    // A PNG showing the code kept for the key.
    private static void verifyImage(HttpExchange exchange, String key) throws IOException {
        String code = Accounts.captchaOf(Accounts.sendCaptcha(key, key));
        BufferedImage image = new BufferedImage(80, 30, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 80, 30);
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 20));
        g.drawString(code, 12, 22);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        ReplacementServer.reply(exchange, 200, "image/png", png.toByteArray());
    }

    private static void join(HttpExchange exchange, JSONObject form) throws IOException, JSONException {
        String uucode = form.optString("uucode");
        if (form.has("verify_key") && !Accounts.checkCaptcha(form.getString("verify_key"), form.getString("verify_key"), form.optString("verify_code"))) {
            ReplacementServer.replyError(exchange, 422, "verify_code", "invalid");
        } else if (!Accounts.reserved.remove(uucode) || form.optString("password").isEmpty()) {
            ReplacementServer.replyError(exchange, 422, "uucode", "invalid");
        } else {
            Accounts.add(new JSONObject().put("uucode", uucode).put("password", form.getString("password")));
            ReplacementServer.replyJson(exchange, 201, new JSONObject().put("uucode", uucode).toString());
        }
    }

    // Sends a captcha to the mobile if allowed (free for joining, registered for login).
    private static void sendCaptcha(HttpExchange exchange, String mobile, boolean allowed) throws IOException, JSONException {
        if (!mobile.matches("1\\d{10}") || !allowed) {
            ReplacementServer.replyError(exchange, 422, "mobile", "invalid");
        } else {
            String serie = Accounts.sendCaptcha(UUID.randomUUID().toString(), mobile);
            ReplacementServer.replyJson(exchange, 200, new JSONObject().put("serie", serie).toString());
        }
    }

    private static void joinByMobile(HttpExchange exchange, JSONObject form) throws IOException, JSONException {
        String mobile = form.optString("mobile");
        if (!Accounts.checkCaptcha(form.optString("serie"), mobile, form.optString("captcha"))) {
            ReplacementServer.replyError(exchange, 422, "captcha", "invalid");
        } else if (Accounts.byMobile(mobile) != null) {
            ReplacementServer.replyError(exchange, 422, "mobile", "already_exists");
        } else {
            String uucode = Accounts.newUucode();
            Accounts.reserved.remove(uucode);
            JSONObject account = new JSONObject().put("uucode", uucode).put("mobile", mobile).putOpt("password", form.optString("password", null));
            Accounts.add(account);
            ReplacementServer.replyJson(exchange, 201, new JSONObject().put("uucode", uucode).toString());
        }
    }
}
