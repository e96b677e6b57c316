package com.uu.common.network;

/**
 * The HTTP status of a reply; -1 when no reply came.
 */
public class ResultCode {
    private final int code;

    ResultCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public boolean isUnprocessableEntity() {
        return code == 422;
    }
}
