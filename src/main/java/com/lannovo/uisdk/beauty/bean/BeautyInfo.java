package com.lannovo.uisdk.beauty.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A media object's beauty settings: smoothing, whitening and ruddiness of the skin and the
 * face-shape settings of each face found.
 */
public class BeautyInfo {
    private float mValueBeautify;
    private float mValueWhitening;
    private float mValueRuddy;
    private final List<BeautyFaceInfo> mFaceList = new ArrayList<>();

    public float getValueBeautify() {
        return mValueBeautify;
    }

    public void setValueBeautify(float value) {
        mValueBeautify = value;
    }

    public float getValueWhitening() {
        return mValueWhitening;
    }

    public void setValueWhitening(float value) {
        mValueWhitening = value;
    }

    public float getValueRuddy() {
        return mValueRuddy;
    }

    public void setValueRuddy(float value) {
        mValueRuddy = value;
    }

    public List<BeautyFaceInfo> getFaceList() {
        return mFaceList;
    }
}
