/*
 * Two Base64 conversions for the image service: a file path to single-line Base64 text, and Base64
 * text back to a Bitmap. Both return null on failure instead of throwing.
 */
package com.valvalin.kapic.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Base64 of the image files sent to the image service, and pictures from its Base64 replies.
 */
public class ImageUtils {

    /** The file's bytes as Base64 without line breaks, or null when it can't be read. */
    public static String imageToBase64(String path) {
        if (path == null) {
            return null;
        }
        try {
            // Reads the whole file into memory at once; NO_WRAP leaves out the line breaks that
            // DEFAULT inserts every 76 characters.
            return Base64.encodeToString(Files.readAllBytes(new File(path).toPath()), Base64.NO_WRAP);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Decodes a Base64 picture; null when it is not one. */
    public static Bitmap stringToBitmap(String string) {
        try {
            // DEFAULT decoding accepts line breaks. Malformed Base64 throws
            // IllegalArgumentException, caught below; valid Base64 that is not a picture makes
            // decodeByteArray return null.
            byte[] bytes = Base64.decode(string, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }
}
