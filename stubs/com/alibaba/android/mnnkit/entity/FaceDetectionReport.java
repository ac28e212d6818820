package com.alibaba.android.mnnkit.entity;

import android.graphics.Rect;

/**
 * Stand-in for MNNKit's face detection result (com.alibaba.android.mnnkit:facedetection, not
 * served): which face it is and its box in the pixels of the picture that was searched.
 */
public class FaceDetectionReport {
    /**
     * MNNKit's report also carries a score and the face's key points; this one holds only the id
     * and the box.
     */
    public int faceID;
    public Rect rect;

    public FaceDetectionReport(int faceID, Rect rect) {
        this.faceID = faceID;
        this.rect = rect;
    }
}
