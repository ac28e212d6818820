package com.google.mlkit.vision.segmentation.selfie;

/**
 * Stand-in for ML Kit's selfie segmenter options (segmentation-selfie, served only outside Maven
 * Central): whether the mask keeps the model's own size.
 */
public class SelfieSegmenterOptions {
    /** Frames of a stream. */
    public static final int STREAM_MODE = 1;

    private final boolean mRawSizeMask;

    private SelfieSegmenterOptions(boolean rawSizeMask) {
        mRawSizeMask = rawSizeMask;
    }

    public boolean isRawSizeMaskEnabled() {
        return mRawSizeMask;
    }

    public static class Builder {
        private boolean mRawSizeMask;

        /** The stand-in segments every picture on its own, whatever the mode. */
        public Builder setDetectorMode(int detectorMode) {
            return this;
        }

        public Builder enableRawSizeMask() {
            mRawSizeMask = true;
            return this;
        }

        public SelfieSegmenterOptions build() {
            return new SelfieSegmenterOptions(mRawSizeMask);
        }
    }
}
