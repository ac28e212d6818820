package com.alvaza.internal.matting;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.alvaza.internal.editor.utils.PooledByteWriter;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the SDK's native matting inference library (AlvaZaInfer), which is not served. It
 * runs no model: it keeps the model type that the marshalled option names, and computes the mask
 * from the given bitmap by a plain colour rule. The output keeps the input's colours where the
 * mask keeps the pixel, and is transparent elsewhere:
 * - portrait (type 0): pixels that differ from the colour of the picture's border (the
 *   background) are kept;
 * - sky (type 1): pixels that look like sky (bright, blue the strongest channel) are cut out, the
 *   rest is kept.
 */
public class MattingBase {
    private static final AtomicLong nextHandle = new AtomicLong(1);
    private static final ConcurrentHashMap<Long, Integer> models = new ConcurrentHashMap<>();

    /**
     * @param option the option marshalled by MattingerOption: model type first
     * @return a handle, 0 when the option is unreadable
     */
    public static long native_mattingInit(byte[] option, boolean debug) {
        if (option == null || option.length < 4) {
            return 0;
        }
        PooledByteWriter reader = PooledByteWriter.obtain();
        reader.setData(option, 0, option.length);
        int type = reader.readInt();
        reader.recycle();
        long handle = nextHandle.getAndIncrement();
        models.put(handle, type);
        return handle;
    }

    /**
     * @return the number of kept pixels, or -1 for an unknown handle or unusable bitmaps
     */
    public static int native_mattingProcess(long handle, Bitmap src, Bitmap dst) {
        Integer type = models.get(handle);
        if (type == null || src == null || dst == null || src.isRecycled()
                || src.getWidth() != dst.getWidth() || src.getHeight() != dst.getHeight()) {
            return -1;
        }
        int w = src.getWidth(), h = src.getHeight();
        int[] pixels = new int[w * h];
        src.getPixels(pixels, 0, w, 0, 0, w, h);
        int background = type == 0 ? borderColor(pixels, w, h) : 0;
        int kept = 0;
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            boolean keep = type == 0 ? distance(p, background) > 60 : !isSky(p);
            if (keep) {
                kept++;
                pixels[i] = p | 0xff000000;
            } else {
                pixels[i] = 0;
            }
        }
        dst.setPixels(pixels, 0, w, 0, 0, w, h);
        return kept;
    }

    public static void native_mattingClose(long handle) {
        models.remove(handle);
    }

    private static boolean isSky(int p) {
        int r = Color.red(p), g = Color.green(p), b = Color.blue(p);
        return b >= r && b >= g && r + g + b > 300;
    }

    private static int distance(int a, int b) {
        return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b))
                + Math.abs(Color.blue(a) - Color.blue(b));
    }

    /** The mean colour of the outermost rows and columns. */
    private static int borderColor(int[] pixels, int w, int h) {
        long r = 0, g = 0, b = 0;
        int n = 0;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if (y == 0 || x == 0 || y == h - 1 || x == w - 1) {
                    int p = pixels[y * w + x];
                    r += Color.red(p);
                    g += Color.green(p);
                    b += Color.blue(p);
                    n++;
                }
            }
        }
        return Color.rgb((int) (r / n), (int) (g / n), (int) (b / n));
    }
}
