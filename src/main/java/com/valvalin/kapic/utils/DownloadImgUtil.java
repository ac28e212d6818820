/*
 * Fetches a URL over HttpURLConnection and decodes the stream into a Bitmap in one blocking call;
 * the optional listener hears only about successful decodes.
 */
package com.valvalin.kapic.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking picture download; call it off the main thread.
 */
public class DownloadImgUtil {

    /**
     * Called on the downloading thread, after the download, and only when a picture was decoded.
     */
    public interface OnDownloadListener {
        void onDownloaded();
    }

    /** Downloads and decodes the picture at url, tells the listener when it got one, and returns it. */
    public static Bitmap getImage(String url, OnDownloadListener listener) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        Bitmap bitmap;
        // try-with-resources closes the stream and the finally block disconnects, even when
        // reading throws; an HTTP error status makes getInputStream throw an IOException to the
        // caller.
        try (InputStream in = connection.getInputStream()) {
            // decodeStream returns null when the bytes are not a picture, and that null is
            // returned as is.
            bitmap = BitmapFactory.decodeStream(in);
        } finally {
            connection.disconnect();
        }
        if (bitmap != null && listener != null) {
            listener.onDownloaded();
        }
        return bitmap;
    }
}
