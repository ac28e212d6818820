/*
 * Starts with a longer side of 1080 pixels and the watermark on; only getters exist, so these
 * defaults are what it reports.
 */
package com.lannovo.api.manager;

/**
 * How a picture work is exported: the longer side of the output in pixels and whether the SDK's
 * watermark is drawn on it.
 */
public class ExportConfiguration {
    private int mMaxSide = 1080;
    private boolean mWatermark = true;

    public int getMaxSide() {
        return mMaxSide;
    }

    public boolean isWatermark() {
        return mWatermark;
    }
}
