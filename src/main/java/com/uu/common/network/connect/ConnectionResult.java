package com.uu.common.network.connect;

import com.uu.common.network.connect.callback.ConnectionCallback;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.zip.GZIPInputStream;

/**
 * A reply: its status and headers, and its body, read once either whole (getBytes, getContent)
 * or streamed (readStream). A connection that failed has status -1.
 */
public class ConnectionResult implements ConnectionCallback {
    private final HttpURLConnection connection;
    private final int status;
    private byte[] body;

    public ConnectionResult(HttpURLConnection connection, int status) {
        this.connection = connection;
        this.status = status;
    }

    public interface StreamHandler {
        void onStream(InputStream input);
    }

    @Override
    public boolean isConnected() {
        return connection != null;
    }

    @Override
    public ConnectionResult getResult() {
        return this;
    }

    // 2xx
    public boolean isSuccess() {
        return status / 100 == 2;
    }

    public boolean isStatusOk() {
        return status == HttpURLConnection.HTTP_OK;
    }

    public String getHeader(String name) {
        return connection == null ? null : connection.getHeaderField(name);
    }

    public byte[] getBytes() throws ConnectionException {
        if (body == null) {
            try {
                InputStream input = open();
                try {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    for (int n; (n = input.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                    }
                    body = out.toByteArray();
                } finally {
                    close(input);
                }
            } catch (IOException e) {
                throw new ConnectionException(e);
            }
        }
        return body;
    }

    public String getContent() throws ConnectionException {
        try {
            return new String(getBytes(), "UTF-8");
        } catch (IOException e) {
            throw new ConnectionException(e);
        }
    }

    public boolean hasData() throws ConnectionException {
        return getBytes().length > 0;
    }

    /**
     * Hands the body to the handler as it arrives; once the body has been read whole, the
     * handler gets it from memory.
     */
    public void readStream(StreamHandler handler) throws ConnectionException {
        if (body != null) {
            handler.onStream(new ByteArrayInputStream(body));
            return;
        }
        try {
            InputStream input = open();
            try {
                handler.onStream(input);
            } finally {
                close(input);
            }
        } catch (IOException e) {
            throw new ConnectionException(e);
        }
    }

    private InputStream open() throws IOException {
        if (connection == null) {
            throw new IOException("Not connected");
        }
        InputStream input = isSuccess() ? connection.getInputStream() : connection.getErrorStream();
        if (input == null) {
            return new ByteArrayInputStream(new byte[0]);
        }
        return "gzip".equals(connection.getContentEncoding()) ? new GZIPInputStream(input) : input;
    }

    private void close(InputStream input) throws IOException {
        input.close();
        connection.disconnect();
    }
}
