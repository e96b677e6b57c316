package com.uu.common.network;

/**
 * A request whose reply body is kept as bytes; subclasses parse it under either name.
 */
public abstract class IContentByteArrayRequest<T> extends IRequest {

    public T parseResponse(int code, byte[] content) throws Exception {
        return parseByteResponse(code, content);
    }

    public T parseByteResponse(int code, byte[] content) throws Exception {
        return null;
    }

    @Override
    final Object parse(int code, byte[] body) throws Exception {
        return parseResponse(code, body);
    }
}
