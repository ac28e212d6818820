package com.alvaza.matting;

import android.graphics.Bitmap;

import com.alvaza.utils.internal.ObjectPool;

/**
 * Pooled wrapper around a bitmap. Get instances from fromBitmap and hand them back with recycle();
 * the private constructor keeps callers from making them directly.
 */
public final class InputImage {

    public final static int IMAGE_FORMAT_BITMAP = -1;

    /**
     * Shared pool of reusable instances, created with a size of 20. fromBitmap draws from it
     * before it allocates.
     */
    static ObjectPool.PoolStore<InputImage> pool = new ObjectPool.PoolStore<>(20);

    private int format, width, height, rotationDegrees;

    private volatile Bitmap bitmap;

    private InputImage() {

    }

    /**
     * Width and height come from the bitmap, so a null bitmap fails here with a
     * NullPointerException.
     */
    private void init(Bitmap bitmap, int rotationDegrees) {
        format = IMAGE_FORMAT_BITMAP;
        this.bitmap = bitmap;
        this.rotationDegrees = rotationDegrees;
        this.width = this.bitmap.getWidth();
        this.height = this.bitmap.getHeight();
    }


    /**
     * Get the format of image data.
     *
     * @return Get The image format.
     */
    public int getFormat() {
        return format;
    }

    /**
     * Get the image's height in pixels.
     *
     * @return Image height.
     */
    public int getHeight() {
        return height;
    }

    /**
     * Get the Image's rotation in degrees.
     *
     * @return Rotation in degrees.
     */
    public int getRotationDegrees() {
        return rotationDegrees;
    }

    /**
     * Get the image's width in pixels.
     *
     * @return Image width.
     */
    public int getWidth() {
        return width;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * You must call recycle() after the data processing is complete.
     */
    public void recycle() {
        // This recycles the bitmap given to fromBitmap, then returns the object to the pool, so
        // a thread that takes it from the pool next keeps its own bitmap. Neither may be used by
        // the caller afterwards.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        pool.release(this);
    }

    /**
     * Do not open the object manually. You must perform the recycle() operation.
     */
    @Override
    protected void finalize() throws Throwable {
        // A fallback for instances that were never recycled. Runtime errors are swallowed so
        // super.finalize still runs.
        try {
            recycle();
        } catch (RuntimeException ignored) {
        } finally {
            super.finalize();
        }
    }


    /**
     * Create from a bitmap.
     *
     * @param bitmap Bitmap.
     * @return input image.
     */
    public static InputImage fromBitmap(Bitmap bitmap) {
        return fromBitmap(bitmap, 0);
    }


    /**
     * Create from a bitmap.
     *
     * @param bitmap Bitmap.
     * @param rotationDegrees The rotation direction of the picture, in degrees.
     * @return input image.
     */
    public static InputImage fromBitmap(Bitmap bitmap, int rotationDegrees) {
        // A pooled instance is reused when one is available. init overwrites every field, so
        // nothing carries over from its last use.
        InputImage tmp = pool.acquire();
        if (tmp == null) {
            tmp = new InputImage();
        }
        tmp.init(bitmap, rotationDegrees);
        return tmp;
    }
}
