package com.uu.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's servers, which can't be had here: one HTTP server on a loopback port
 * that answers the app's requests from the data files beside it. Starting it points the app's
 * configs at it through the system property uu.server.
 */
public class ReplacementServer {

    private static String baseUrl;

    /**
     * Starts the server once (port 0 picks a free one), points uu.server at it and returns its
     * base url.
     */
    public static synchronized String start(int port) throws IOException {
        if (baseUrl == null) {
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            server.createContext("/apollo/address/code", new AreaHandler());
            System.setProperty("java.awt.headless", "true");
            server.createContext("/accounts/", new AccountHandler());
            server.createContext("/oauth/2.0/token", new AccountHandler());
            server.createContext("/user", new BoardHandler());
            server.createContext("/users/", new BoardHandler());
            server.createContext("/storages/", new StorageHandler());
            server.createContext("/search/", new SearchHandler());
            server.createContext("/soul/map/", new MapMatchHandler());
            server.createContext("/map/tile/", new MapTileHandler());
            server.createContext("/location/geolocate", new GeolocationHandler());
            server.createContext("/apollo/direction/car", new RouteHandler());
            server.createContext("/apollo/eeye", new EEyeHandler());
            server.createContext("/vehicle/", new VehicleHandler());
            server.createContext("/area/", new AreaDataHandler());
            server.createContext("/version/", new ContentHandler());
            server.createContext("/product/", new ContentHandler());
            server.createContext("/help/", new ContentHandler());
            server.createContext("/messages", new ContentHandler());
            server.createContext("/feedback/", new FeedbackHandler());
            server.createContext("/cloud/", new CloudHandler());
            server.createContext("/bus/", new BusHandler());
            server.createContext("/adv/", new AdvHandler());
            server.createContext("/mobile/", new WebPageHandler());
            server.createContext("/app/", new WebPageHandler());
            server.createContext("/startpage/", new AdvHandler());
            server.createContext("/", new OfflineHandler());
            server.start();
            baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        }
        // Robolectric gives each sandbox its own class loader and so its own server.
        System.setProperty("uu.server", baseUrl);
        return baseUrl;
    }

    public static void main(String[] args) throws IOException {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 0));
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    static byte[] data(String name) throws IOException {
        return readAll(ReplacementServer.class.getResourceAsStream(name));
    }

    static String baseUrl() {
        return baseUrl;
    }

    private static void putPairs(JSONObject params, String pairs) throws IOException, JSONException {
        for (String pair : pairs.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    /**
     * The request's parameters: its query, then its form or JSON body.
     */
    static JSONObject readParams(HttpExchange exchange) throws IOException, JSONException {
        JSONObject params = new JSONObject();
        if (exchange.getRequestURI().getRawQuery() != null) {
            putPairs(params, exchange.getRequestURI().getRawQuery());
        }
        String body = new String(readAll(exchange.getRequestBody()), "UTF-8");
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/json")) {
            JSONObject json = new JSONObject(body);
            for (Iterator<String> names = json.keys(); names.hasNext(); ) {
                String name = names.next();
                params.put(name, json.get(name));
            }
        } else {
            putPairs(params, body);
        }
        return params;
    }

    /**
     * The named part of a multipart body: {content type, file name, data as ISO-8859-1 text};
     * null when there is none.
     */
    static String[] readFilePart(HttpExchange exchange, String name) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String body = new String(readAll(exchange.getRequestBody()), "ISO-8859-1");
        if (type == null || !type.contains("boundary=")) {
            return null;
        }
        for (String part : body.split(Pattern.quote("--" + type.substring(type.indexOf("boundary=") + 9)))) {
            int end = part.indexOf("\r\n\r\n");
            String headers = end < 0 ? "" : part.substring(0, end);
            Matcher file = Pattern.compile("name=\"" + name + "\"; filename=\"([^\"]*)\"").matcher(headers);
            Matcher contentType = Pattern.compile("Content-Type: (\\S+)").matcher(headers);
            if (file.find()) {
                return new String[]{contentType.find() ? contentType.group(1) : "application/octet-stream",
                        file.group(1), part.substring(end + 4, part.length() - 2)};
            }
        }
        return null;
    }

    static void reply(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        if (contentType != null) {
            exchange.getResponseHeaders().set("Content-Type", contentType);
        }
        exchange.sendResponseHeaders(status, body == null ? -1 : body.length);
        if (body != null) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
        }
        exchange.close();
    }

    // A 422-style error body: {"errors":[{"field":..,"code":..}]}.
    static void replyError(HttpExchange exchange, int status, String field, String code) throws IOException {
        replyJson(exchange, status, "{\"errors\":[{\"field\":\"" + field + "\",\"code\":\"" + code + "\"}]}");
    }

    static void replyJson(HttpExchange exchange, int status, String json) throws IOException {
        reply(exchange, status, "application/json; charset=UTF-8", json.getBytes("UTF-8"));
    }
}
