package com.uu.common.network.connect;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds and runs a GET request: new ConnectionRequestBuilder().setUrl(url).useGet().build().execute().
 */
public class ConnectionRequestBuilder {
    private String url;
    private final Map<String, String> headers = new LinkedHashMap<String, String>();

    public ConnectionRequestBuilder setUrl(String url) {
        this.url = url;
        return this;
    }

    // GET is the only method the callers use, and the default.
    public ConnectionRequestBuilder useGet() {
        return this;
    }

    public ConnectionRequestBuilder header(String name, String value) {
        headers.put(name, value);
        return this;
    }

    public ConnectionRequestBuilder build() {
        return this;
    }

    /**
     * Connects and reads the status and headers; the body is read from the result.
     */
    public ConnectionResult execute() throws ConnectionException {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            return new ConnectionResult(connection, connection.getResponseCode());
        } catch (IOException e) {
            if (connection != null) {
                connection.disconnect();
            }
            throw new ConnectionException(e);
        }
    }

    /**
     * Runs the request; a failed connection gives a result that is not connected.
     */
    public ConnectionResult connect() {
        try {
            return execute();
        } catch (ConnectionException e) {
            return new ConnectionResult(null, -1);
        }
    }
}
