package com.uu.common.network;

/**
 * A request whose reply body is read as UTF-8 text.
 */
public abstract class IContentStringRequest<T> extends IRequest {

    public abstract T parseResponse(int code, String content) throws Exception;

    @Override
    final Object parse(int code, byte[] body) throws Exception {
        return parseResponse(code, new String(body, "UTF-8"));
    }
}
