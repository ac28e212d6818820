package com.google.mlkit.vision.segmentation;

import java.nio.ByteBuffer;

/**
 * Stand-in for ML Kit's segmentation mask (not served on Maven Central): width times height floats
 * in native byte order, row by row, each the confidence (0..1) that the pixel is foreground.
 */
public class SegmentationMask {
    private final ByteBuffer mBuffer;
    private final int mWidth;
    private final int mHeight;

    SegmentationMask(ByteBuffer buffer, int width, int height) {
        mBuffer = buffer;
        mWidth = width;
        mHeight = height;
    }

    public ByteBuffer getBuffer() {
        return mBuffer;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }
}
