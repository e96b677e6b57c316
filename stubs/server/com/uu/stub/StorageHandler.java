package com.uu.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.UUID;

/**
 * The storage server: a multipart POST to /storages/images or /storages/users/certifications
 * keeps its "file" part and answers 201 with the source_url it is served back at,
 * GET /storages/files/{name}.
 */
class StorageHandler implements HttpHandler {

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (exchange.getRequestMethod().equals("GET") && path.startsWith("/storages/files/")) {
            String name = path.substring("/storages/files/".length());
            byte[] data;
            String type;
            synchronized (Accounts.class) {
                data = Accounts.fileData.get(name);
                type = Accounts.fileTypes.get(name);
            }
            ReplacementServer.reply(exchange, data == null ? 404 : 200, type, data);
            return;
        }
        String[] file = ReplacementServer.readFilePart(exchange, "file");
        if (file == null || !(path.equals("/storages/images") || path.equals("/storages/users/certifications"))) {
            ReplacementServer.reply(exchange, file == null ? 422 : 404, null, null);
            return;
        }
        String name = UUID.randomUUID() + "-" + file[1];
        synchronized (Accounts.class) {
            Accounts.fileTypes.put(name, file[0]);
            Accounts.fileData.put(name, file[2].getBytes("ISO-8859-1"));
        }
        try {
            ReplacementServer.replyJson(exchange, 201, new JSONObject()
                    .put("source_url", ReplacementServer.baseUrl() + "/storages/files/" + name).toString());
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }
}
