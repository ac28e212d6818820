/*
 * Compresses a Bitmap into a file path or a content URI. All three entry points share compress,
 * which turns a false result from Bitmap.compress into an IOException, and each closes its stream
 * even when writing fails.
 */
package com.alvaza.base.lib.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Saves bitmaps as JPEG or PNG to a path or a content URI.
 */
public class BitmapUtils {

    public static void saveBitmapToFile(Bitmap bitmap, int quality, String path) throws IOException {
        // Defaults to JPEG.
        saveBitmapToFile(bitmap, false, quality, path);
    }

    public static void saveBitmapToFile(Bitmap bitmap, boolean png, int quality, String path) throws IOException {
        File file = new File(path);
        if (file.getParentFile() != null) {
            // Makes any missing folders first; if they can't be made, the FileOutputStream below
            // throws.
            file.getParentFile().mkdirs();
        }
        OutputStream out = new FileOutputStream(file);
        try {
            compress(bitmap, png, quality, out);
        } finally {
            out.close();
        }
    }

    /**
     * Writes a JPEG to the URI.
     */
    public static void saveBitmapToFile(Context context, Bitmap bitmap, int quality, Uri uri) throws IOException {
        OutputStream out = context.getContentResolver().openOutputStream(uri);
        // openOutputStream can return null, so this turns that case into an IOException the caller
        // handles like the others.
        if (out == null) {
            throw new IOException("can't open " + uri);
        }
        try {
            compress(bitmap, false, quality, out);
        } finally {
            out.close();
        }
    }

    private static void compress(Bitmap bitmap, boolean png, int quality, OutputStream out) throws IOException {
        // PNG is lossless, so the quality value only matters for JPEG.
        if (!bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, quality, out)) {
            throw new IOException("bitmap not written");
        }
    }
}
