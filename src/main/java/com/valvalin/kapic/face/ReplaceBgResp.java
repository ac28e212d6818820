/*
 * Read-only holder with no constructor or setters, so both fields stay null unless a JSON parser
 * fills them by name.
 */
package com.valvalin.kapic.face;

/**
 * Reply of the body segmentation call: the foreground as a Base64 PNG, or an error message.
 */
public class ReplaceBgResp {
    private String foreground;
    private String error_msg;

    public String getForeground() {
        return foreground;
    }

    public String getError_msg() {
        return error_msg;
    }
}
