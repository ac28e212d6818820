/*
 * Gives each thread one reusable byte record through a ThreadLocal. recycle only empties it, so it
 * never enters the shared writer pool.
 */
package com.alvaza.internal.editor.utils;

/**
 * The byte record exchanged with the engine's text callbacks, one per thread: the request is
 * written in, read back from the start, then the buffer is reset to write the answer.
 */
public class DataBuffer extends PooledByteWriter {

    private static final ThreadLocal<DataBuffer> INSTANCE = new ThreadLocal<DataBuffer>() {
        @Override
        protected DataBuffer initialValue() {
            // Made on a thread's first getInstance call and kept for that thread from then on.
            return new DataBuffer();
        }
    };

    public static DataBuffer getInstance() {
        return INSTANCE.get();
    }

    /**
     * Empties the buffer; it stays this thread's.
     */
    @Override
    public void recycle() {
        reset();
    }
}
