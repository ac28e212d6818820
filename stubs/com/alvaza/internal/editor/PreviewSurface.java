package com.alvaza.internal.editor;

/**
 * Stand-in for the media engine's drawing surface contract (the engine is not rebuilt; see README):
 * what the SDK sets on the export editor and on the playback view alike.
 */
public interface PreviewSurface {
    void setExtraDrawListener(EnhanceVideoEditor.OnExtraDrawListener listener);

    void setExtraDrawEnabled(boolean enabled);
}
