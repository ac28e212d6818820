/*
 * Thin wrapper over android.util.Base64 in DEFAULT mode; invalid input throws
 * IllegalArgumentException, which the callers catch as a RuntimeException.
 */
package com.zenrolin.mycommon.util;

/**
 * Base64 of the content server's bodies.
 */
public class Base64 {
    /** The bytes of a Base64 text; line breaks are allowed. */
    public static byte[] decode(String text) {
        return android.util.Base64.decode(text, android.util.Base64.DEFAULT);
    }
}
