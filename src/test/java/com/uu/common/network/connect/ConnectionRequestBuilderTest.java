package com.uu.common.network.connect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.uu.stub.ReplacementServer;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class ConnectionRequestBuilderTest {

    private String baseUrl;

    @Before
    public void startServer() throws Exception {
        baseUrl = ReplacementServer.start(0);
    }

    @Test
    public void getReadsTheBodyAsBytesTextOrStreamAndTheHeaders() throws Exception {
        ConnectionResult result = new ConnectionRequestBuilder().setUrl(baseUrl + "/apollo/address/code")
                .useGet().build().execute();
        assertTrue(result.isSuccess());
        assertTrue(result.isStatusOk());
        assertFalse(result.getHeader("ETag").isEmpty());
        byte[] bytes = result.getBytes();
        assertEquals(3, new JSONArray(result.getContent()).length());

        ConnectionResult streamed = new ConnectionRequestBuilder().setUrl(baseUrl + "/apollo/address/code")
                .build().connect().getResult();
        final byte[][] read = new byte[1][];
        streamed.readStream(new ConnectionResult.StreamHandler() {
            @Override
            public void onStream(InputStream input) {
                try {
                    read[0] = input.readAllBytes();
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
        assertArrayEquals(bytes, read[0]);
    }

    @Test
    public void aFailingStatusIsNoSuccessAndARefusedConnectionThrows() throws Exception {
        ConnectionResult missing = new ConnectionRequestBuilder().setUrl(baseUrl + "/no/such/path").build().execute();
        assertFalse(missing.isSuccess());

        ServerSocket socket = new ServerSocket(0);
        String closed = "http://127.0.0.1:" + socket.getLocalPort() + "/";
        socket.close();
        assertFalse(new ConnectionRequestBuilder().setUrl(closed).build().connect().isConnected());
        try {
            new ConnectionRequestBuilder().setUrl(closed).build().execute();
            throw new AssertionError("connected to a closed port");
        } catch (ConnectionException expected) {
        }
    }
}
