package com.alvaza.internal.editor.modal;

/** Stand-in for the native media engine's model family (the engine is not rebuilt; see README): an item drawn over the visuals, known to the engine by a handle. */
public class OverlayItem {
    private static long nextHandle = 1;
    private final long handle;

    public OverlayItem() {
        synchronized (OverlayItem.class) {
            handle = nextHandle++;
        }
    }

    public long getNativeHandle() {
        return handle;
    }
}
