/*
 * Holds twelve tone adjustments as floats and moves them between JSON, a VisualFilterConfig and an
 * IMediaParamImp, with toParam copying them back into an IMediaParamImp. Saturation and contrast
 * rest at 1 and the other adjustments at 0; vignette has no initializer and so takes Java's
 * default of 0. Sharpness is kept on its own scale here, where a param value of 0 maps to -4 and 1
 * maps to 4. For that reason each copy between this class and the config or param objects goes
 * through sharpness2Ios or sharpness2android, while the JSON paths store the value as it is.
 */
package com.lannovo.uisdk.bean.template.bean;

import com.lannovo.uisdk.bean.model.IMediaParamImp;
import com.alvaza.models.VisualFilterConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 调节
 */

class BaseToning {


    /**
     * Stored on the scale produced by sharpness2Ios, so 0 here corresponds to 0.5 on the param
     * side.
     */
    public float sharpness = 0.0f; //锐化
    public float saturation = 1.f; //饱和度
    public float contrast = 1.f; //对比度
    public float brightness = 0.0f; //亮度
    public float temperature = 0.0f; //色温
    public float tint = 0.0f; //色调
    public float highlight = 0.0f; //高光
    public float shadows = 0.0f; //阴影
    public float graininess = 0.0f; //颗粒
    /**
     * Only the JSON paths read vignette; both readConfigValue overloads leave it unchanged.
     */
    public float vignette; //暗角
    public float lightSensation = 0.0f; //光感
    public float fade = 0.0f; //褪色

    private static final String KEY_FILTER_SHARPNESS = "sharpness";//锐化度
    private static final String KEY_FILTER_VIGNETTE = "vignette";//暗角
    private static final String KEY_FILTER_SATURATION = "saturation";//饱和度
    private static final String KEY_FILTER_CONTRAST = "contrast";//对比度
    private static final String KEY_FILTER_BRIGHTNESS = "brightness";//亮度
    /**
     * The temperature field is stored under the key whiteBalance, so renaming this constant
     * changes the JSON format.
     */
    private static final String KEY_FILTER_TEMPERATURE = "whiteBalance";//色温
    private static final String KEY_FILTER_TINT = "tint";//色调
    private static final String KEY_FILTER_HIGHLIGHT = "highlight";//高光
    private static final String KEY_FILTER_SHADOW = "shadows";//阴影
    private static final String KEY_FILTER_GRAININESS = "graininess";//颗粒
    private static final String KEY_FILTER_LIGHT_SENSATION = "lightSensation"; //光感
    private static final String KEY_FILTER_FADE = "fade"; //褪色


    /**
     * Every key is read with optDouble, so a missing key leaves NaN in the field rather than its
     * resting value; toJsonToing later writes such NaNs as the resting values.
     */
    public void readJsonToning(final JSONObject jsonObject) {

        sharpness = (float) jsonObject.optDouble(KEY_FILTER_SHARPNESS);
        vignette = (float) jsonObject.optDouble(KEY_FILTER_VIGNETTE);
        saturation = (float) jsonObject.optDouble(KEY_FILTER_SATURATION);
        contrast = (float) jsonObject.optDouble(KEY_FILTER_CONTRAST);
        brightness = (float) jsonObject.optDouble(KEY_FILTER_BRIGHTNESS);
        temperature = (float) jsonObject.optDouble(KEY_FILTER_TEMPERATURE);
        tint = (float) jsonObject.optDouble(KEY_FILTER_TINT);
        highlight = (float) jsonObject.optDouble(KEY_FILTER_HIGHLIGHT);
        shadows = (float) jsonObject.optDouble(KEY_FILTER_SHADOW);
        graininess = (float) jsonObject.optDouble(KEY_FILTER_GRAININESS);
        lightSensation = (float) jsonObject.optDouble(KEY_FILTER_LIGHT_SENSATION);
        fade = (float) jsonObject.optDouble(KEY_FILTER_FADE);

    }


    public void toJsonToing(final JSONObject jsonObject) {
        try {
            // Each NaN is replaced by the field's resting value (1 for saturation and contrast, 0
            // for the rest). JSONObject refuses NaN, so the put would throw and every key after it
            // would be dropped.
            jsonObject.put(KEY_FILTER_VIGNETTE, Float.isNaN(vignette) ? 0 : vignette);
            jsonObject.put(KEY_FILTER_SHARPNESS, Float.isNaN(sharpness) ? 0 : sharpness);
            jsonObject.put(KEY_FILTER_SATURATION, Float.isNaN(saturation) ? 1 : saturation);
            jsonObject.put(KEY_FILTER_CONTRAST, Float.isNaN(contrast) ? 1 : contrast);
            jsonObject.put(KEY_FILTER_BRIGHTNESS, Float.isNaN(brightness) ? 0 : brightness);
            jsonObject.put(KEY_FILTER_TEMPERATURE, Float.isNaN(temperature) ? 0 : temperature);
            jsonObject.put(KEY_FILTER_TINT, Float.isNaN(tint) ? 0 : tint);
            jsonObject.put(KEY_FILTER_HIGHLIGHT, Float.isNaN(highlight) ? 0 : highlight);
            jsonObject.put(KEY_FILTER_SHADOW, Float.isNaN(shadows) ? 0 : shadows);
            jsonObject.put(KEY_FILTER_GRAININESS, Float.isNaN(graininess) ? 0 : graininess);
            jsonObject.put(KEY_FILTER_LIGHT_SENSATION, Float.isNaN(lightSensation) ? 0 : lightSensation);
            jsonObject.put(KEY_FILTER_FADE, Float.isNaN(fade) ? 0 : fade);

        } catch (final JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies eleven values, and vignette is not among them. Sharpen is converted with
     * sharpness2Ios, so 0.25 becomes 0.25 * 8 - 4 = -2.
     */
    public void readConfigValue(final VisualFilterConfig mVisualFilterConfig) {
        brightness = mVisualFilterConfig.getBrightness();
        contrast = mVisualFilterConfig.getContrast();
        saturation = mVisualFilterConfig.getSaturation();
        sharpness = sharpness2Ios(mVisualFilterConfig.getSharpen());
        temperature = mVisualFilterConfig.getTemperature();
        tint = mVisualFilterConfig.getTint();
        highlight = mVisualFilterConfig.getHighlights();
        shadows = mVisualFilterConfig.getShadows();
        graininess = mVisualFilterConfig.getGraininess();
        lightSensation = mVisualFilterConfig.getLightSensation();
        fade = mVisualFilterConfig.getFade();

    }

    /**
     * Sharpen is converted on the way in, as in the other read path, for example 0.75 becomes 2.
     * The two sharpness mappings are exact inverses.
     */
    public void readConfigValue(final IMediaParamImp imp) {
        brightness = imp.getBrightness();
        contrast = imp.getContrast();
        saturation = imp.getSaturation();
        sharpness = sharpness2Ios(imp.getSharpen());
        temperature = imp.getTemperature();
        tint = imp.getTintValue();
        highlight = imp.getHighlightsValue();
        shadows = imp.getShadowsValue();
        graininess = imp.getGraininess();
        lightSensation = imp.getLightSensation();
        fade = imp.getFade();
    }

    /**
     * Adds 4 and divides by 8, so -4 maps to 0 and 4 maps to 1. There is no NaN guard, so a NaN
     * sharpness stays NaN.
     */
    private float sharpness2android(final float sharpness2Ios) {
        return (sharpness2Ios + 4f) / 8f;
    }

    /**
     * A NaN input is treated as 0.5, which maps to 0. Any other value is multiplied by 8 and
     * shifted by -4, so 1 becomes 4.
     */
    private float sharpness2Ios(final float sharpness) {
        return ((Float.isNaN(sharpness) ? .5f : sharpness) * 8f) - 4f;
    }

    /**
     * Sharpness is mapped back, for example 2 becomes (2 + 4) / 8 = 0.75. Vignette is applied only when
     * non-zero, and the vignette id is then set to -1.
     */
    public void toParam(final IMediaParamImp param) {
        // Writes the values in the same order readConfigValue reads them. Reading from a param and
        // then calling toParam on it restores the same values, sharpness included, except that a
        // NaN sharpen comes back as 0.5.
        param.setBrightness(brightness);
        param.setContrast(contrast);
        param.setSaturation(saturation);
        param.setSharpen(sharpness2android(sharpness));
        param.setTemperature(temperature);
        param.setTintValue(tint);
        param.setHighlightsValue(highlight);
        param.setShadowsValue(shadows);
        param.setGraininess(graininess);
        param.setLightSensation(lightSensation);
        param.setFade(fade);
        if (vignette != 0f) {
            param.setVignette(vignette);
            param.setVignetteId(-1);
        }
    }
}
