package com.alibaba.android.mnnkit.actor;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import com.alibaba.android.mnnkit.entity.FaceDetectionReport;

/**
 * Stand-in for MNNKit's face detector (com.alibaba.android.mnnkit:facedetection, not served; its
 * model and native library aren't here). A plain rule takes the model's place: pixels of skin tone
 * (in YCbCr: Y above 80, Cb 85..135, Cr 135..180) are counted on a copy whose longer side is 160
 * pixels, and the face is the box that holds the middle 90% of them on each axis. Fewer skin pixels
 * than 2% of the picture means no face. At most one face is found, with id 0.
 */
public class FaceDetector {
    private static final int WORK_SIZE = 160;
    private static final float MIN_SKIN = 0.02f;
    private static final float TRIM = 0.05f;

    /**
     * MNNKit's inference also takes a detection config, input and output angles and a flip type,
     * and runs a native model; this one takes the bitmap alone, with no rotation or mirroring.
     */
    public FaceDetectionReport[] inference(Bitmap bitmap) {
        float scale = Math.min(1f, (float) WORK_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        Bitmap work = scale < 1f ? Bitmap.createScaledBitmap(bitmap, width, height, true) : bitmap;
        int[] pixels = new int[width * height];
        work.getPixels(pixels, 0, width, 0, 0, width, height);

        int[] columns = new int[width];
        int[] rows = new int[height];
        int skin = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (isSkin(pixels[y * width + x])) {
                    columns[x]++;
                    rows[y]++;
                    skin++;
                }
            }
        }
        if (skin < MIN_SKIN * width * height) {
            return new FaceDetectionReport[0];
        }
        int left = quantile(columns, skin, TRIM);
        int right = quantile(columns, skin, 1 - TRIM) + 1;
        int top = quantile(rows, skin, TRIM);
        int bottom = quantile(rows, skin, 1 - TRIM) + 1;
        float back = 1f / scale;
        Rect rect = new Rect(Math.round(left * back), Math.round(top * back),
                Math.min(bitmap.getWidth(), Math.round(right * back)),
                Math.min(bitmap.getHeight(), Math.round(bottom * back)));
        return new FaceDetectionReport[]{new FaceDetectionReport(0, rect)};
    }

    /** Nothing is held between calls. */
    public void release() {
    }

    private static boolean isSkin(int color) {
        int r = Color.red(color), g = Color.green(color), b = Color.blue(color);
        float y = 0.299f * r + 0.587f * g + 0.114f * b;
        float cb = 128 - 0.168736f * r - 0.331264f * g + 0.5f * b;
        float cr = 128 + 0.5f * r - 0.418688f * g - 0.081312f * b;
        return y > 80 && cb > 85 && cb < 135 && cr > 135 && cr < 180;
    }

    /** The index at which the running count of the histogram first passes the given share. */
    private static int quantile(int[] histogram, int total, float share) {
        float limit = share * total;
        int sum = 0;
        for (int i = 0; i < histogram.length; i++) {
            sum += histogram[i];
            if (sum > limit) {
                return i;
            }
        }
        return histogram.length - 1;
    }
}
