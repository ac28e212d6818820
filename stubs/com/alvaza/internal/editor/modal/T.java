package com.alvaza.internal.editor.modal;

/** Stand-in for the native media engine's model family (the engine is not rebuilt; see README): a one-shot overlay item handed to the playback view. */
public class T extends OverlayItem {
    private boolean released;

    public void release() {
        released = true;
    }

    public boolean isReleased() {
        return released;
    }
}
