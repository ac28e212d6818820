package com.alvaza.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Tells URIs from file paths and finds the file behind a media URI.
 */
public class UriUtils {

    public static boolean isUri(String path) {
        // Only these two schemes count; null, a bare path or any other scheme gives false.
        return path != null && (path.startsWith(ContentResolver.SCHEME_CONTENT + "://")
                || path.startsWith(ContentResolver.SCHEME_FILE + "://"));
    }

    /**
     * @return the file path of a file URI, or the data column of a content URI; null when there
     * is none
     */
    public static String getUriLegacyPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            // A file URI carries the path directly.
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            // Any other scheme has no local file.
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
                    null, null, null);
            // Only the first row is read.
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                // A provider may not expose the data column, in which case the result is null.
                return index >= 0 ? cursor.getString(index) : null;
            }
        } catch (RuntimeException ignored) {
        } finally {
            // The cursor is closed on every path, including the return from inside try.
            if (cursor != null) {
                cursor.close();
            }
        }
        // Reached when the query gave no row or threw.
        return null;
    }
}
