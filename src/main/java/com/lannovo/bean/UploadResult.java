/*
 * A read-only view of the upload reply, filled by deserialization rather than a constructor.
 */
package com.lannovo.bean;

/**
 * Reply of the template upload; code 0 is success.
 */
public class UploadResult {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
