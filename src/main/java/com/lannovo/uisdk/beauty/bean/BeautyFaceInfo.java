/*
 * Per-face beauty settings in two parts. The detection part is the id, the proportion, the box and
 * the points; the constructor sets it and restoreBaseParam can replace it. The adjustment part is
 * the fourteen shape values plus the eye and face intensities, each set on its own. Keeping the
 * two apart lets the adjustments for a face survive a new detection in another picture.
 */
package com.lannovo.uisdk.beauty.bean;

import android.graphics.PointF;
import android.graphics.RectF;

/**
 * The face-shape settings of one face: the face found (its id, the picture's proportion, its box
 * as fractions of the picture and its points), the fourteen shape values, and the big-eye and
 * thin-face intensities.
 */
public class BeautyFaceInfo {
    /**
     * Not final, because restoreBaseParam can replace the id.
     */
    private int mFaceId;
    private float mProportion;
    private RectF mFaceRectF;
    private PointF[] mPoints;
    /**
     * Big-eye and thin-face intensities; both start at 0.
     */
    private float mValueEyes, mValueFace;
    /**
     * The fourteen shape values all start at 0, and their setters take any float without a range
     * check.
     */
    private float mFaceLift, mChinWidth, mChinHeight, mForehead, mNoseWidth, mNoseHeight, mSmile, mEyeTilt, mEyeDistance, mEyeWidth, mEyeHeight, mMouthUpper, mMouthLower, mMouthWidth;

    /**
     * Stores the caller's RectF and PointF array themselves, not copies, so changes made to them
     * afterwards show up in this face.
     */
    public BeautyFaceInfo(int faceId, float proportion, RectF faceRectF, PointF[] points) {
        mFaceId = faceId;
        mProportion = proportion;
        mFaceRectF = faceRectF;
        mPoints = points;
    }

    public int getFaceId() {
        return mFaceId;
    }

    public void setValueEyes(float value) {
        mValueEyes = value;
    }

    public void setValueFace(float value) {
        mValueFace = value;
    }

    /**
     * Takes the face found in another picture (id, proportion, box and points) and keeps the
     * settings.
     */
    public void restoreBaseParam(BeautyFaceInfo face) {
        // Only references are copied, so after this call both faces share one RectF and one points
        // array.
        mFaceId = face.mFaceId;
        mProportion = face.mProportion;
        mFaceRectF = face.mFaceRectF;
        mPoints = face.mPoints;
    }

    public float getFaceLift() {
        return mFaceLift;
    }

    public void setFaceLift(float value) {
        mFaceLift = value;
    }

    public float getChinWidth() {
        return mChinWidth;
    }

    public void setChinWidth(float value) {
        mChinWidth = value;
    }

    public float getChinHeight() {
        return mChinHeight;
    }

    public void setChinHeight(float value) {
        mChinHeight = value;
    }

    public float getForehead() {
        return mForehead;
    }

    public void setForehead(float value) {
        mForehead = value;
    }

    public float getNoseWidth() {
        return mNoseWidth;
    }

    public void setNoseWidth(float value) {
        mNoseWidth = value;
    }

    public float getNoseHeight() {
        return mNoseHeight;
    }

    public void setNoseHeight(float value) {
        mNoseHeight = value;
    }

    public float getSmile() {
        return mSmile;
    }

    public void setSmile(float value) {
        mSmile = value;
    }

    public float getEyeTilt() {
        return mEyeTilt;
    }

    public void setEyeTilt(float value) {
        mEyeTilt = value;
    }

    public float getEyeDistance() {
        return mEyeDistance;
    }

    public void setEyeDistance(float value) {
        mEyeDistance = value;
    }

    public float getEyeWidth() {
        return mEyeWidth;
    }

    public void setEyeWidth(float value) {
        mEyeWidth = value;
    }

    public float getEyeHeight() {
        return mEyeHeight;
    }

    public void setEyeHeight(float value) {
        mEyeHeight = value;
    }

    public float getMouthUpper() {
        return mMouthUpper;
    }

    public void setMouthUpper(float value) {
        mMouthUpper = value;
    }

    public float getMouthLower() {
        return mMouthLower;
    }

    public void setMouthLower(float value) {
        mMouthLower = value;
    }

    public float getMouthWidth() {
        return mMouthWidth;
    }

    public void setMouthWidth(float value) {
        mMouthWidth = value;
    }
}
