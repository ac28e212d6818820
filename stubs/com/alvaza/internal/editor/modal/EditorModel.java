package com.alvaza.internal.editor.modal;

/**
 * Stand-in for the native media engine's model family (the engine is not rebuilt; see README): a media model the engine opened (createMedia), which also tracks which categories of its
 * state changed since the engine last read them.
 */
public class EditorModel extends M {
    private long changed;

    public EditorModel(String path) {
        setMediaPath(path);
    }

    public void notifyChange(long category) {
        changed |= 1L << category;
        updater.markDirty(category);
    }

    /** Whether the category changed; reading clears it. */
    public boolean isDirty(int category) {
        boolean dirty = (changed & 1L << category) != 0;
        changed &= ~(1L << category);
        return dirty;
    }

    public String getPath() {
        return getMediaPath();
    }
}
