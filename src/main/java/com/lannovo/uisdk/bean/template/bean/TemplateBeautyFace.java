/*
 * Carries fourteen face-shaping amounts and converts them between a BeautyFaceInfo and JSON as one
 * BaseInfo implementation. setData copies the amounts from a BeautyFaceInfo, getData builds a
 * fresh one, and readJson and toJson store the same fourteen values under short keys. Every value
 * is a float passed through unchanged, with no scaling or range check in this class.
 */
package com.lannovo.uisdk.bean.template.bean;

import com.lannovo.uisdk.bean.template.BaseInfo;
import com.lannovo.uisdk.beauty.bean.BeautyFaceInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 美型
 */

public class TemplateBeautyFace implements BaseInfo<BeautyFaceInfo> {
    //脸型
    private static final String KEY_FACE_LIFT = "faceLift";//缩脸
    /**
     * These key strings are the stored format. Some differ from their field names, such as chinW,
     * moutherLower and moutherWidth, and changing any of them stops existing JSON from being read.
     */
    private static final String KEY_CHIN_WIDTH = "chinW"; //下巴宽:
    private static final String KEY_CHIN_HEIGHT = "chinH"; //下巴高
    private static final String KEY_FOREHEAD = "foreHead";//额头范围
    private static final String KEY_NOSE_WIDTH = "noseW";//鼻子宽
    private static final String KEY_NOSE_HEIGHT = "noseH"; //鼻子高
    private static final String KEY_SMILE = "smile"; //笑肌
    private static final String KEY_EYE_TILT = "eyeTilt"; //眼睛倾斜
    private static final String KEY_EYE_DISTANCE = "eyeDistance"; //眼距
    private static final String KEY_EYE_WIDTH = "eyeW";//眼睛宽
    private static final String KEY_EYE_HEIGHT = "eyeH";//眼睛高
    private static final String KEY_MOUTH_UPPER = "mouthUpper";//嘴部：嘴 上唇 峰 大小
    private static final String KEY_MOUTH_LOWER = "moutherLower";//  嘴 下唇 大小
    private static final String KEY_MOUTH_WIDTH = "moutherWidth"; //嘴  宽 大小
    /**
     * Only mFaceLift has an explicit initial value; the other amounts start at Java's default, so
     * a fresh instance holds all zeros.
     */
    private float mFaceLift = 0;
    private float mChinWidth;
    private float mChinHeight;
    private float mForehead;
    private float mNoseWidth;
    private float mNoseHeight;
    private float mSmile;
    private float mEyeTilt;
    private float mEyeDistance;
    private float mEyeWidth;
    private float mEyeHeight;
    private float mMouthUpper;
    private float mMouthLower;
    private float mMouthWidth;

    @Override
    public BeautyFaceInfo getData(final String path) {
        // Builds a new BeautyFaceInfo on each call, so changes to the returned object do not reach
        // this template; the path argument is not used.
        final BeautyFaceInfo beautyFaceInfo = new BeautyFaceInfo(0, 1, null, null);
        beautyFaceInfo.setFaceLift(mFaceLift);
        beautyFaceInfo.setChinWidth(mChinWidth);
        beautyFaceInfo.setChinHeight(mChinHeight);
        beautyFaceInfo.setForehead(mForehead);
        beautyFaceInfo.setNoseWidth(mNoseWidth);
        beautyFaceInfo.setNoseHeight(mNoseHeight);
        beautyFaceInfo.setSmile(mSmile);
        beautyFaceInfo.setEyeTilt(mEyeTilt);
        beautyFaceInfo.setEyeDistance(mEyeDistance);
        beautyFaceInfo.setEyeWidth(mEyeWidth);
        beautyFaceInfo.setEyeHeight(mEyeHeight);
        beautyFaceInfo.setMouthUpper(mMouthUpper);
        beautyFaceInfo.setMouthLower(mMouthLower);
        beautyFaceInfo.setMouthWidth(mMouthWidth);
        return beautyFaceInfo;
    }

    @Override
    public boolean setData(final BeautyFaceInfo d) {
        // A null source returns false and leaves every field as it was; otherwise all fourteen
        // fields are overwritten and true is returned.
        if (d == null) {
            return false;
        }
        mFaceLift = d.getFaceLift();
        mChinWidth = d.getChinWidth();
        mChinHeight = d.getChinHeight();
        mForehead = d.getForehead();
        mNoseWidth = d.getNoseWidth();
        mNoseHeight = d.getNoseHeight();
        mSmile = d.getSmile();
        mEyeTilt = d.getEyeTilt();
        mEyeDistance = d.getEyeDistance();
        mEyeWidth = d.getEyeWidth();
        mEyeHeight = d.getEyeHeight();
        mMouthUpper = d.getMouthUpper();
        mMouthLower = d.getMouthLower();
        mMouthWidth = d.getMouthWidth();
        return true;
    }

    @Override
    public boolean readJson(final JSONObject jsonObject) {
        // A missing or non-numeric key gives NaN from optDouble. Unlike the filter and toning
        // readers, nothing here turns NaN back into a default value.
        if (jsonObject == null) {
            return false;
        }
        mFaceLift = (float) jsonObject.optDouble(KEY_FACE_LIFT);
        mChinWidth = (float) jsonObject.optDouble(KEY_CHIN_WIDTH);
        mChinHeight = (float) jsonObject.optDouble(KEY_CHIN_HEIGHT);
        mForehead = (float) jsonObject.optDouble(KEY_FOREHEAD);
        mNoseWidth = (float) jsonObject.optDouble(KEY_NOSE_WIDTH);
        mNoseHeight = (float) jsonObject.optDouble(KEY_NOSE_HEIGHT);
        mSmile = (float) jsonObject.optDouble(KEY_SMILE);
        mEyeTilt = (float) jsonObject.optDouble(KEY_EYE_TILT);
        mEyeDistance = (float) jsonObject.optDouble(KEY_EYE_DISTANCE);
        mEyeWidth = (float) jsonObject.optDouble(KEY_EYE_WIDTH);
        mEyeHeight = (float) jsonObject.optDouble(KEY_EYE_HEIGHT);
        mMouthUpper = (float) jsonObject.optDouble(KEY_MOUTH_UPPER);
        mMouthLower = (float) jsonObject.optDouble(KEY_MOUTH_LOWER);
        mMouthWidth = (float) jsonObject.optDouble(KEY_MOUTH_WIDTH);
        return true;
    }

    @Override
    public JSONObject toJson() {
        // No value is checked for NaN. JSONObject rejects NaN, so a field left NaN by readJson
        // makes its put throw; the exception is printed and the keys after it are missing from the
        // returned object.
        final JSONObject object = new JSONObject();
        try {
            object.put(KEY_FACE_LIFT, mFaceLift);
            object.put(KEY_CHIN_WIDTH, mChinWidth);
            object.put(KEY_CHIN_HEIGHT, mChinHeight);
            object.put(KEY_FOREHEAD, mForehead);
            object.put(KEY_NOSE_WIDTH, mNoseWidth);
            object.put(KEY_NOSE_HEIGHT, mNoseHeight);
            object.put(KEY_SMILE, mSmile);
            object.put(KEY_EYE_TILT, mEyeTilt);
            object.put(KEY_EYE_DISTANCE, mEyeDistance);
            object.put(KEY_EYE_WIDTH, mEyeWidth);
            object.put(KEY_EYE_HEIGHT, mEyeHeight);
            object.put(KEY_MOUTH_UPPER, mMouthUpper);
            object.put(KEY_MOUTH_LOWER, mMouthLower);
            object.put(KEY_MOUTH_WIDTH, mMouthWidth);
        } catch (final JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    @Override
    public boolean moveFile(final String s, final String s1, final String s2) {
        return true;
    }

    @Override
    public String toString() {
        // Lists every field for logging; this is not the JSON form.
        return "TemplateBeautyFace{" +
                "mFaceLift=" + mFaceLift +
                ", mChinWidth=" + mChinWidth +
                ", mChinHeight=" + mChinHeight +
                ", mForehead=" + mForehead +
                ", mNoseWidth=" + mNoseWidth +
                ", mNoseHeight=" + mNoseHeight +
                ", mSmile=" + mSmile +
                ", mEyeTilt=" + mEyeTilt +
                ", mEyeDistance=" + mEyeDistance +
                ", mEyeWidth=" + mEyeWidth +
                ", mEyeHeight=" + mEyeHeight +
                ", mMouthUpper=" + mMouthUpper +
                ", mMouthLower=" + mMouthLower +
                ", mMouthWidth=" + mMouthWidth +
                '}';
    }
}
