/*
 * Holds a media object's tone adjustments as floats plus a vignette id, all starting at 0 for an
 * untouched object. Every setter stores its value as given, with no range check, so the caller
 * keeps the values in range. A FilterInfo refers to an instance and does not copy it, so changes
 * made through one reference show through all of them.
 */
package com.lannovo.uisdk.bean.model;

/**
 * A media object's adjustments (toning), each 0 when untouched, and its vignette filter.
 */
public class IMediaParamImp {
    /**
     * Each amount is independent, so setting one never resets another; for example, setBrightness
     * leaves the contrast as it was.
     */
    private float mBrightness, mContrast, mSaturation, mSharpen, mTemperature, mTintValue, mFade,
            mGraininess, mLightSensation, mHighlightsValue, mShadowsValue, mVignette;
    /**
     * The vignette comes in two parts: the amount in mVignette and this id. Each has its own
     * setter, so changing one leaves the other as it was.
     */
    private int mVignetteId;

    public float getBrightness() {
        return mBrightness;
    }

    public void setBrightness(float brightness) {
        mBrightness = brightness;
    }

    public float getContrast() {
        return mContrast;
    }

    public void setContrast(float contrast) {
        mContrast = contrast;
    }

    public float getSaturation() {
        return mSaturation;
    }

    public void setSaturation(float saturation) {
        mSaturation = saturation;
    }

    public float getSharpen() {
        return mSharpen;
    }

    public void setSharpen(float sharpen) {
        mSharpen = sharpen;
    }

    public float getTemperature() {
        return mTemperature;
    }

    public void setTemperature(float temperature) {
        mTemperature = temperature;
    }

    public float getTintValue() {
        return mTintValue;
    }

    public void setTintValue(float tintValue) {
        mTintValue = tintValue;
    }

    public float getFade() {
        return mFade;
    }

    public void setFade(float fade) {
        mFade = fade;
    }

    public float getGraininess() {
        return mGraininess;
    }

    public void setGraininess(float graininess) {
        mGraininess = graininess;
    }

    public float getLightSensation() {
        return mLightSensation;
    }

    public void setLightSensation(float lightSensation) {
        mLightSensation = lightSensation;
    }

    public float getHighlightsValue() {
        return mHighlightsValue;
    }

    public void setHighlightsValue(float highlightsValue) {
        mHighlightsValue = highlightsValue;
    }

    public float getShadowsValue() {
        return mShadowsValue;
    }

    public void setShadowsValue(float shadowsValue) {
        mShadowsValue = shadowsValue;
    }

    public float getVignette() {
        return mVignette;
    }

    public void setVignette(float vignette) {
        mVignette = vignette;
    }

    public int getVignetteId() {
        return mVignetteId;
    }

    public void setVignetteId(int vignetteId) {
        mVignetteId = vignetteId;
    }
}
