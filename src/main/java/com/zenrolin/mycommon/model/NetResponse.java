/*
 * Generic reply wrapper that callers parse with a Gson TypeToken, so data takes the caller's type,
 * such as a list of TabTitle.
 */
package com.zenrolin.mycommon.model;

/**
 * The content server's reply: statusCode 1 is success; success flags a page reply; data holds the
 * payload.
 */
public class NetResponse<T> {
    private int statusCode;
    private boolean success;
    private T data;

    public int getStatusCode() {
        return statusCode;
    }

    public boolean isSuccess() {
        return success;
    }

    public T getData() {
        return data;
    }
}
