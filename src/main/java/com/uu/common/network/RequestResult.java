package com.uu.common.network;

public class RequestResult {
    ResultCode resultCode = new ResultCode(-1);
    UnprocessableEntity unprocessableEntity;

    public ResultCode getResultCode() {
        return resultCode;
    }

    /**
     * The errors of a 422 reply; null for other replies.
     */
    public UnprocessableEntity getUnprocessableEntity() {
        return unprocessableEntity;
    }
}
