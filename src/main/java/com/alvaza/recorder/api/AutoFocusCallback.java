/*
 * Single-method callback through which a focus request reports success or failure.
 */
package com.alvaza.recorder.api;

/**
 * Tells whether a focus request succeeded.
 */
public interface AutoFocusCallback {
    void onAutoFocus(boolean success);
}
