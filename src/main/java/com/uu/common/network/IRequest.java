package com.uu.common.network;

/**
 * A request run by SafeRequest.executeRequest. Subclasses describe it under any of the three
 * builder names: createRequestInfo asks getRequestInfo, which asks buildRequest.
 */
public abstract class IRequest {

    public RequestInfo createRequestInfo() throws Exception {
        return getRequestInfo();
    }

    public RequestInfo getRequestInfo() throws Exception {
        return buildRequest();
    }

    public RequestInfo buildRequest() throws Exception {
        return null;
    }

    /**
     * Turns the reply's status and body into the request's content.
     */
    abstract Object parse(int code, byte[] body) throws Exception;
}
