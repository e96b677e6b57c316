package com.uu.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * The ad server, from adv.json: GET /adv/current?width&height answers the first ad whose run
 * (begin to end, Beijing time) holds now, {"id", "show_time" (ms), "begin_time", "end_time"
 * (ms), "image_url"}, or {} when none runs; GET /adv/image/{id}.png?width&height and GET
 * /startpage/logo/{version}.png?width&height answer the ad's or the current start logo's PNG
 * of that size (480 x 800 when none is given), its text centred on its background.
 */
class AdvHandler implements HttpHandler {

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            JSONObject params = ReplacementServer.readParams(exchange);
            JSONObject data = ContentHandler.json("adv.json");
            int width = Math.max(16, Math.min(2048, params.optInt("width", 480)));
            int height = Math.max(16, Math.min(2048, params.optInt("height", 800)));
            JSONObject logo = data.getJSONObject("logo");
            if (path.equals("/adv/current")) {
                JSONObject ad = running(data.getJSONArray("ads"));
                JSONObject answer = new JSONObject();
                if (ad != null) {
                    answer.put("id", ad.getString("id")).put("show_time", ad.getLong("show_time"))
                            .put("begin_time", ContentHandler.millis(ad.getString("begin")))
                            .put("end_time", ContentHandler.millis(ad.getString("end")))
                            .put("image_url", ReplacementServer.baseUrl() + "/adv/image/" + ad.getString("id") + ".png?width="
                                    + width + "&height=" + height);
                }
                ReplacementServer.replyJson(exchange, 200, answer.toString());
            } else if (path.startsWith("/adv/image/") && path.endsWith(".png")) {
                JSONObject ad = byId(data.getJSONArray("ads"), path.substring("/adv/image/".length(), path.length() - 4));
                if (ad == null) {
                    ReplacementServer.replyError(exchange, 404, "id", path);
                } else {
                    ReplacementServer.reply(exchange, 200, "image/png", png(ad, width, height));
                }
            } else if (path.equals("/startpage/logo/" + logo.getInt("version") + ".png")) {
                ReplacementServer.reply(exchange, 200, "image/png", png(logo, width, height));
            } else {
                ReplacementServer.replyError(exchange, 404, "path", path);
            }
        } catch (JSONException e) {
            ReplacementServer.replyError(exchange, 400, "query", e.getMessage());
        }
    }

    private static JSONObject running(JSONArray ads) throws JSONException {
        long now = System.currentTimeMillis();
        for (int i = 0; i < ads.length(); i++) {
            JSONObject ad = ads.getJSONObject(i);
            if (ContentHandler.millis(ad.getString("begin")) <= now && now <= ContentHandler.millis(ad.getString("end"))) {
                return ad;
            }
        }
        return null;
    }

    private static JSONObject byId(JSONArray ads, String id) throws JSONException {
        for (int i = 0; i < ads.length(); i++) {
            if (ads.getJSONObject(i).getString("id").equals(id)) {
                return ads.getJSONObject(i);
            }
        }
        return null;
    }

    // The picture's "text" in "color" centred on its "background", width / 12 high.
    private static byte[] png(JSONObject picture, int width, int height) throws IOException, JSONException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(Color.decode(picture.getString("background")));
        g.fillRect(0, 0, width, height);
        g.setColor(Color.decode(picture.getString("color")));
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.max(8, width / 12)));
        FontMetrics metrics = g.getFontMetrics();
        String text = picture.getString("text");
        g.drawString(text, (width - metrics.stringWidth(text)) / 2, (height - metrics.getHeight()) / 2 + metrics.getAscent());
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }
}
