package com.google.mlkit.vision.segmentation.selfie;

/**
 * Stand-in for ML Kit's selfie segmenter options (segmentation-selfie, served only outside Maven
 * Central): the detector mode and whether the mask keeps the model's own size.
 */
public class SelfieSegmenterOptions {
    /** Frames of a stream; the stand-in treats each frame on its own. */
    public static final int STREAM_MODE = 1;

    private final int mDetectorMode;
    private final boolean mRawSizeMask;

    private SelfieSegmenterOptions(int detectorMode, boolean rawSizeMask) {
        mDetectorMode = detectorMode;
        mRawSizeMask = rawSizeMask;
    }

    public int getDetectorMode() {
        return mDetectorMode;
    }

    public boolean isRawSizeMaskEnabled() {
        return mRawSizeMask;
    }

    public static class Builder {
        private int mDetectorMode = STREAM_MODE;
        private boolean mRawSizeMask;

        public Builder setDetectorMode(int detectorMode) {
            mDetectorMode = detectorMode;
            return this;
        }

        public Builder enableRawSizeMask() {
            mRawSizeMask = true;
            return this;
        }

        public SelfieSegmenterOptions build() {
            return new SelfieSegmenterOptions(mDetectorMode, mRawSizeMask);
        }
    }
}
