package com.alvaza.graphics;

import android.graphics.Bitmap;

/**
 * Stand-in for the media engine's GPU drawing layer (a renderer, not rebuilt; see README): it wraps
 * android.graphics and draws in software.
 */
public class BitmapEx {

    public enum Config {
        ALPHA_8, RGB_565, ARGB_8888
    }

    private final Bitmap bitmap;

    BitmapEx(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** A copy of the given bitmap: the caller may recycle its own. */
    public static BitmapEx createBitmap(Bitmap source) {
        return new BitmapEx(source.copy(Bitmap.Config.ARGB_8888, true));
    }

    public static BitmapEx createBitmap(int width, int height, Config config) {
        return new BitmapEx(Bitmap.createBitmap(Math.max(1, width), Math.max(1, height),
                config == Config.RGB_565 ? Bitmap.Config.RGB_565 : config == Config.ALPHA_8 ? Bitmap.Config.ALPHA_8 : Bitmap.Config.ARGB_8888));
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getWidth() {
        return bitmap.getWidth();
    }

    public int getHeight() {
        return bitmap.getHeight();
    }

    public boolean isRecycled() {
        return bitmap.isRecycled();
    }

    public void recycle() {
        bitmap.recycle();
    }
}
