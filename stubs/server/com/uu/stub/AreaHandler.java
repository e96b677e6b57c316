package com.uu.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The area-code server: GET /apollo/address/code answers the areas in areas.json with their
 * ETag, a digest of the data; a request whose ETag header already names it gets 304 and no body.
 */
class AreaHandler implements HttpHandler {

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        byte[] areas = ReplacementServer.data("areas.json");
        String etag;
        try {
            etag = new BigInteger(1, MessageDigest.getInstance("SHA-1").digest(areas)).toString(16);
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        exchange.getResponseHeaders().set("ETag", etag);
        if (etag.equals(exchange.getRequestHeaders().getFirst("ETag"))) {
            ReplacementServer.reply(exchange, 304, null, null);
        } else {
            ReplacementServer.reply(exchange, 200, "application/json; charset=UTF-8", areas);
        }
    }
}
