package com.alvaza.graphics;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Stand-in for the media engine's GPU drawing layer (a renderer, not rebuilt; see README): it wraps
 * android.graphics and draws in software.
 */
public class BitmapExFactory {

    public static class Options {
        public boolean inJustDecodeBounds;
        public int inSampleSize;
        public int outWidth;
        public int outHeight;
    }

    public static BitmapEx decodeFile(String path) {
        return decodeFile(path, null);
    }

    /** Like BitmapFactory.decodeFile; with inJustDecodeBounds only the out sizes are filled. */
    public static BitmapEx decodeFile(String path, Options options) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        if (options != null) {
            o.inJustDecodeBounds = options.inJustDecodeBounds;
            o.inSampleSize = options.inSampleSize;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, o);
        if (options != null) {
            options.outWidth = o.outWidth;
            options.outHeight = o.outHeight;
        }
        return bitmap == null ? null : new BitmapEx(bitmap);
    }
}
