package com.uu.common.network;

public class RequestContentResult<T> extends RequestResult {
    T content;

    public T getContent() {
        return content;
    }
}
