package com.uu.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * The web pages the app opens, from pages.json: GET /mobile/{name} answers the page's HTML, its
 * title, paragraphs, the hotline numbers of help.json as tel: links where "hotline" is set, and
 * links to the pages it names. GET /app/index.html?from&lng&lat is the designated driver page
 * ("designated-driving"), with the position it is given.
 */
class WebPageHandler implements HttpHandler {

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String name = path.equals("/app/index.html") ? "designated-driving" : path.substring("/mobile/".length());
            JSONObject pages = ContentHandler.json("pages.json");
            JSONObject page = pages.optJSONObject(name);
            if (page == null) {
                ReplacementServer.replyError(exchange, 404, "page", name);
                return;
            }
            StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>")
                    .append(escape(page.getString("title"))).append("</title></head><body><h1>")
                    .append(escape(page.getString("title"))).append("</h1>");
            JSONArray paragraphs = page.getJSONArray("paragraphs");
            for (int i = 0; i < paragraphs.length(); i++) {
                html.append("<p>").append(escape(paragraphs.getString(i))).append("</p>");
            }
            JSONObject params = ReplacementServer.readParams(exchange);
            if (page.has("position")) {
                html.append("<p>").append(escape(params.has("lng") ? String.format(page.getString("position"),
                        params.getString("lng"), params.getString("lat")) : page.getString("no_position"))).append("</p>");
            }
            if (page.optBoolean("hotline")) {
                for (String number : ContentHandler.json("help.json").getString("hotline_number").split(";")) {
                    html.append("<p><a href=\"tel:").append(escape(number)).append("\">").append(escape(number)).append("</a></p>");
                }
            }
            JSONArray links = page.optJSONArray("links");
            for (int i = 0; links != null && i < links.length(); i++) {
                html.append("<p><a href=\"/mobile/").append(escape(links.getString(i))).append("\">")
                        .append(escape(pages.getJSONObject(links.getString(i)).getString("title")))
                        .append("</a></p>");
            }
            ReplacementServer.reply(exchange, 200, "text/html; charset=UTF-8", html.append("</body></html>").toString().getBytes("UTF-8"));
        } catch (JSONException e) {
            ReplacementServer.replyError(exchange, 500, "pages", e.getMessage());
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
