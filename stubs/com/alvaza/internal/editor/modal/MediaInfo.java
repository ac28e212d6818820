package com.alvaza.internal.editor.modal;

/** Stand-in for the native media engine's model family (the engine is not rebuilt; see README): what a media probe reports: the picture size. */
public class MediaInfo {
    private int width, height;

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
