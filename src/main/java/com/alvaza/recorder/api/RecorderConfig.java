/*
 * Output video size for the recorder, 720x1280 unless changed.
 */
package com.alvaza.recorder.api;

/**
 * Recorder settings: the output video size.
 */
public class RecorderConfig {
    private int videoWidth = 720;
    private int videoHeight = 1280;

    /**
     * Returns this object so calls can be chained. The values are not checked.
     */
    public RecorderConfig setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        return this;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }
}
