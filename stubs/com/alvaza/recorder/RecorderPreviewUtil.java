package com.alvaza.recorder;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Stand-in for the camera (a device): it generates the preview frame instead of capturing one.
 * The frame is a vertical gradient, warm for the back camera and cool for the front one, with
 * the lookup filter applied at its intensity. A lookup picture holds an N x N x N colour cube as
 * N x N tiles (N = cube root of its pixel count): blue picks the tile, red the column, green the
 * row.
 */
public class RecorderPreviewUtil {

    static Bitmap generateFrame(int width, int height, boolean front, Bitmap lookup, float intensity) {
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            int v = 255 * y / Math.max(1, height - 1);
            int color = front ? Color.rgb(v / 3, v / 2, 255 - v / 3) : Color.rgb(255 - v / 3, v / 2, v / 3);
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = color;
            }
        }
        if (lookup != null && intensity > 0) {
            applyLookup(pixels, lookup, Math.min(1f, intensity));
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    static void applyLookup(int[] pixels, Bitmap lookup, float intensity) {
        int lw = lookup.getWidth();
        int n = (int) Math.round(Math.cbrt((double) lw * lookup.getHeight()));
        int tiles = Math.max(1, lw / n);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int r = Color.red(p) * (n - 1) / 255, g = Color.green(p) * (n - 1) / 255;
            int b = Color.blue(p) * (n - 1) / 255;
            int mapped = lookup.getPixel((b % tiles) * n + r, (b / tiles) * n + g);
            pixels[i] = Color.rgb(mix(Color.red(p), Color.red(mapped), intensity),
                    mix(Color.green(p), Color.green(mapped), intensity),
                    mix(Color.blue(p), Color.blue(mapped), intensity));
        }
    }

    private static int mix(int from, int to, float f) {
        return Math.round(from + (to - from) * f);
    }
}
