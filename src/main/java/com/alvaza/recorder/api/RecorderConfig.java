package com.alvaza.recorder.api;

/**
 * Recorder settings: output size, frame rate, bit rate and the camera to open.
 */
public class RecorderConfig {
    private int videoWidth = 720;
    private int videoHeight = 1280;
    private int videoFrameRate = 30;
    private int videoBitrate = 4000 * 1000;
    private boolean enableFront = true;

    public RecorderConfig setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        return this;
    }

    public RecorderConfig setVideoFrameRate(int frameRate) {
        videoFrameRate = frameRate;
        return this;
    }

    public RecorderConfig setVideoBitrate(int bitrate) {
        videoBitrate = bitrate;
        return this;
    }

    /**
     * @param front true to open the front camera first
     */
    public RecorderConfig setEnableFront(boolean front) {
        enableFront = front;
        return this;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public int getVideoFrameRate() {
        return videoFrameRate;
    }

    public int getVideoBitrate() {
        return videoBitrate;
    }

    public boolean isEnableFront() {
        return enableFront;
    }
}
