package com.uu.common.network.connect;

/**
 * The connection failed or its reply could not be read.
 */
public class ConnectionException extends Exception {

    public ConnectionException(Throwable cause) {
        super(cause);
    }
}
