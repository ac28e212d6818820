/*
 * Hashes text into a 32-character lower-case hex MD5 string.
 */
package com.alvaza.base.http;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

    /**
     * @return the lower-case hex MD5 of the text's UTF-8 bytes ("" for null)
     */
    public static String getMD5(String text) {
        if (text == null) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(32);
            for (byte b : digest) {
                // Masking with 0xff turns a negative byte such as -1 into 255, so it prints as
                // "ff" and not as a sign-extended value; %02x keeps 0x0a as "0a".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
