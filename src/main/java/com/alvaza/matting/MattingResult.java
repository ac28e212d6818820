/*
 * Wraps a matting output bitmap as a result whose width and height are read from that bitmap. When
 * the object is garbage-collected, the finalizer recycles the bitmap unless it is already
 * recycled, and ignores any runtime exception from that call.
 */
package com.alvaza.matting;

import android.graphics.Bitmap;

import com.alvaza.utils.internal.ObjectPool;

public class MattingResult extends MattingResultBase<Bitmap> {
    static ObjectPool.PoolStore<MattingResult> pool = new ObjectPool.PoolStore<>(20);

    public MattingResult(Bitmap data) {
        super(data, data.getWidth(), data.getHeight());
    }

    /**
     * Recycles the result bitmap when the object is collected.
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            if (!data.isRecycled()) {
                try {
                    data.recycle();
                } catch (RuntimeException ignored) {
                }
            }
        } finally {
            super.finalize();
        }
    }
}
