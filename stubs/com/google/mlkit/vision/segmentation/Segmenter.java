package com.google.mlkit.vision.segmentation;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.segmentation.selfie.SelfieSegmenterOptions;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Stand-in for ML Kit's selfie segmenter (not served on Maven Central; its model isn't here). A
 * plain rule takes the model's place: the mean colour of the picture's border is the background,
 * and a pixel is foreground the further its colour lies from it (fully so past a quarter of the
 * colour cube's diagonal, not at all within a tenth of it). The mask has the upright picture's size,
 * or, with the raw-size option, the model's size (the longer side 256 pixels).
 */
public class Segmenter {
    private static final int RAW_SIZE = 256;
    private static final float NEAR = 0.10f;
    private static final float FAR = 0.25f;

    private final SelfieSegmenterOptions mOptions;

    Segmenter(SelfieSegmenterOptions options) {
        mOptions = options;
    }

    public Task<SegmentationMask> process(InputImage image) {
        try {
            return Tasks.forResult(segment(upright(image)));
        } catch (RuntimeException e) {
            return Tasks.forException(e);
        }
    }

    /** Nothing is held between calls. */
    public void close() {
    }

    private static Bitmap upright(InputImage image) {
        Bitmap bitmap = image.getBitmapInternal();
        if (image.getRotationDegrees() == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(image.getRotationDegrees());
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    private SegmentationMask segment(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (mOptions.isRawSizeMaskEnabled()) {
            float scale = (float) RAW_SIZE / Math.max(width, height);
            width = Math.max(1, Math.round(width * scale));
            height = Math.max(1, Math.round(height * scale));
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        long r = 0, g = 0, b = 0;
        int count = 0;
        for (int y = 0; y < height; y++) {
            int step = (y == 0 || y == height - 1) ? 1 : Math.max(1, width - 1);
            for (int x = 0; x < width; x += step) {
                int c = pixels[y * width + x];
                r += Color.red(c);
                g += Color.green(c);
                b += Color.blue(c);
                count++;
            }
        }
        float br = (float) r / count, bg = (float) g / count, bb = (float) b / count;
        float diagonal = (float) Math.sqrt(3 * 255f * 255f);

        ByteBuffer buffer = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
        for (int c : pixels) {
            float dr = Color.red(c) - br, dg = Color.green(c) - bg, db = Color.blue(c) - bb;
            float distance = (float) Math.sqrt(dr * dr + dg * dg + db * db) / diagonal;
            buffer.putFloat(Math.max(0f, Math.min(1f, (distance - NEAR) / (FAR - NEAR))));
        }
        buffer.rewind();
        return new SegmentationMask(buffer, width, height);
    }
}
