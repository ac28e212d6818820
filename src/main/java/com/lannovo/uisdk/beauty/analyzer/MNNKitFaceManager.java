/*
 * Process-wide face detector behind one eager singleton. Callers must call createFaceAnalyzer
 * before inference and release after the run. create, inference and release share the instance's
 * lock, so a release cannot happen in the middle of a detection. getPointFList does not use the
 * detector; it only turns a report's box into fractions of the picture.
 */
package com.lannovo.uisdk.beauty.analyzer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;

import com.alibaba.android.mnnkit.actor.FaceDetector;
import com.alibaba.android.mnnkit.entity.FaceDetectionReport;

/**
 * The face detector of the beauty settings: made once before a run of detections and released
 * after it.
 */
public class MNNKitFaceManager {
    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static final MNNKitFaceManager INSTANCE = new MNNKitFaceManager();
    private FaceDetector mDetector;

    public static MNNKitFaceManager getInstance() {
        return INSTANCE;
    }

    public synchronized void createFaceAnalyzer(Context context) {
        // A second create call keeps the detector that already exists rather than replacing it.
        if (mDetector == null) {
            mDetector = new FaceDetector();
        }
    }

    /**
     * The faces found in bitmap; null when no analyzer is made.
     */
    public synchronized FaceDetectionReport[] inference(Bitmap bitmap) {
        return mDetector != null ? mDetector.inference(bitmap) : null;
    }

    /**
     * The face's points as fractions of the picture: its box's corners and centre.
     */
    public PointF[] getPointFList(FaceDetectionReport report, int width, int height) {
        Rect r = report.rect;
        // Returns null for a missing box or a non-positive size, so the division below never
        // divides by zero.
        if (r == null || width <= 0 || height <= 0) {
            return null;
        }
        // For example, a box of (100, 50, 300, 250) in a 400×500 picture gives left 0.25, top 0.1,
        // right 0.75 and bottom 0.5.
        float l = r.left * 1f / width, t = r.top * 1f / height, rt = r.right * 1f / width, b = r.bottom * 1f / height;
        // The points are ordered top-left, top-right, bottom-right, bottom-left, then the centre;
        // the example above gives a centre of (0.5, 0.3).
        return new PointF[]{new PointF(l, t), new PointF(rt, t), new PointF(rt, b), new PointF(l, b),
                new PointF((l + rt) / 2, (t + b) / 2)};
    }

    public synchronized void release() {
        if (mDetector != null) {
            mDetector.release();
            // Clearing the field makes inference return null afterwards and lets a later
            // createFaceAnalyzer build a new detector.
            mDetector = null;
        }
    }
}
