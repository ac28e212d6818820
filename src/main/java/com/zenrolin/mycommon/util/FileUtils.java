/*
 * Writes a Bitmap as a PNG into the shared Pictures collection, choosing the route by API level.
 * From Android 10 it inserts a MediaStore row and streams into it. Before that it writes a file in
 * the public Pictures folder and asks the media scanner to index it. Every failure, including
 * exceptions, comes back as false.
 */
package com.zenrolin.mycommon.util;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class FileUtils {
    /**
     * Saves the bitmap as a PNG named {@code name} in the gallery's Pictures folder.
     *
     * @return whether it was written
     */
    public static boolean saveImg(Bitmap bitmap, String name, Context context) {
        try {
            // From Q the MediaStore insert with a relative path places the image under Pictures
            // without a direct file path.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
                Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                // insert returns null when the row cannot be created, and nothing is written.
                if (uri == null) return false;
                try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
                    // A null stream or a failed compress gives false; PNG is lossless, so the
                    // quality value 100 has no effect.
                    return out != null && bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
            }
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            // A missing folder is created first; if that fails, nothing is written.
            if (!dir.exists() && !dir.mkdirs()) return false;
            File file = new File(dir, name);
            try (OutputStream out = new FileOutputStream(file)) {
                // A failed compress returns before the scanner broadcast, so nothing is indexed.
                if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) return false;
            }
            // The broadcast makes the gallery index the new file; without it the picture may not
            // appear until a later scan.
            context.sendBroadcast(new android.content.Intent(android.content.Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            return true;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }
}
