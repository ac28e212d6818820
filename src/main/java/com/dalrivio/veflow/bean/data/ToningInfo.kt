/*
 * Collects colour adjustments as numeric fields whose defaults mean no change: 1 for contrast and
 * saturation, -1 for vignetteId and 0 for the rest. getEffectList and getFilterList turn the same
 * values into one combined config built with id 0. They add a second config with id 65553 when
 * vignetteId is not -1, and getEffectList wraps each config in an EffectInfo that spans the clip.
 * isModified compares every field against those defaults. toTemplateJson and readTemplateJson
 * convert to and from a JSON object keyed by the companion constants, and vignetteId is rebuilt
 * from the vignette strength because it is never written.
 */
package com.dalrivio.veflow.bean.data

import com.alvaza.models.EffectInfo
import com.alvaza.models.VisualFilterConfig

import org.json.JSONException
import org.json.JSONObject

import kotlin.math.abs

/**
 * 调色
 */
class ToningInfo(

    /**
     * 亮度
     */
    var brightnessValue: Float = 0F,
    /**
     * 对比度
     */
    var contrastValue: Float = 1F,
    /**
     * 饱和度
     */
    var saturationValue: Float = 1F,
    /**
     * 锐化
     */
    var sharpenValue: Float = 0F,
    /**
     * 色温
     */
    var temperatureValue: Float = 0F,
    /**
     * 色调
     */
    var tintValue: Float = 0F,
    /**
     * 高光
     */
    var hightlightValue: Float = 0F,
    /**
     * 阴影
     */
    var shadowValue: Float = 0F,
    /**
     * 颗粒
     */
    var graininessValue: Float = 0F,
    /**
     * 光感
     */
    var lightSensationValue: Float = 0F,
    /**
     * 淡化
     */
    var fadeValue: Float = 0F,
    /**
     * 晕影
     */
    var vignetteId: Int = -1,
    var vignetteValue: Float = 0F
) : BaseInfo() {

    /**
     * Returns one or two EffectInfo entries, each covering the timeline from 0 to duration;
     * getFilterList builds the same configs, so a change to the values or their order here needs
     * the same change there.
     */
    fun getEffectList(duration: Float): List<EffectInfo> {
        val result = ArrayList<EffectInfo>()
        val effect = EffectInfo()
        // All eleven non-vignette values go into this single config, so they are applied together
        // as one filter rather than as separate effects.
        val filterConfig = VisualFilterConfig(0)
        filterConfig.setBrightness(brightnessValue)
        filterConfig.setContrast(contrastValue)
        filterConfig.setSaturation(saturationValue)
        filterConfig.setSharpen(sharpenValue)
        filterConfig.setTemperature(temperatureValue)
        filterConfig.setTint(tintValue)
        filterConfig.setHighlights(hightlightValue)
        filterConfig.setShadows(shadowValue)
        filterConfig.setGraininess(graininessValue)
        filterConfig.setLightSensation(lightSensationValue)
        filterConfig.setFade(fadeValue)
        effect.setFilterConfig(filterConfig)
        effect.setApplyRange(0)
        effect.setTimelineRange(0f, duration)
        result.add(effect)
        // Only the -1 check reads vignetteId; any other id adds the same fixed config 65553, whose
        // strength is vignetteValue.
        if (vignetteId != -1) {
            val vignetteEffect = VisualFilterConfig(65553)
            vignetteEffect.setDefaultValue(vignetteValue)
            val vignetteFilter = EffectInfo()
            vignetteFilter.setFilterConfig(vignetteEffect)
            vignetteFilter.setApplyRange(0)
            vignetteFilter.setTimelineRange(0f, duration)
            result.add(vignetteFilter)
        }
        return result
    }

    /**
     * Same configs as getEffectList, in the same order, but without EffectInfo wrappers or a time
     * range.
     */
    fun getFilterList(): List<VisualFilterConfig> {
        val result = ArrayList<VisualFilterConfig>()
        val filterConfig = VisualFilterConfig(0)
        filterConfig.setBrightness(brightnessValue)
        filterConfig.setContrast(contrastValue)
        filterConfig.setSaturation(saturationValue)
        filterConfig.setSharpen(sharpenValue)
        filterConfig.setTemperature(temperatureValue)
        filterConfig.setTint(tintValue)
        filterConfig.setHighlights(hightlightValue)
        filterConfig.setShadows(shadowValue)
        filterConfig.setGraininess(graininessValue)
        filterConfig.setLightSensation(lightSensationValue)
        filterConfig.setFade(fadeValue)
        result.add(filterConfig)
        if (vignetteId != -1) {
            val vignetteEffect = VisualFilterConfig(65553)
            vignetteEffect.setDefaultValue(vignetteValue)
            result.add(vignetteEffect)
        }
        return result
    }

    /**
     * 是否被修改过
     */
    fun isModified(): Boolean = brightnessValue != 0F
            || contrastValue != 1F
            || saturationValue != 1F
            || sharpenValue != 0F
            || temperatureValue != 0F
            || tintValue != 0F
            || hightlightValue != 0F
            || shadowValue != 0F
            || graininessValue != 0F
            || lightSensationValue != 0F
            || fadeValue != 0F
            || vignetteValue != 0F
            || vignetteId != -1

    /**
     * No file backs these values, so there is nothing to relocate and the move always reports
     * success.
     */
    override fun moveFile(rootPath: String, subdirectory: String): Boolean = true

    /**
     * Builds a new instance from all thirteen constructor values plus the three mark fields of
     * BaseInfo; all values are primitives, so later edits to the copy leave this instance
     * unchanged.
     */
    fun onCopy(): ToningInfo {
        val result = ToningInfo(brightnessValue,
            contrastValue,
            saturationValue,
            sharpenValue,
            temperatureValue,
            tintValue,
            hightlightValue,
            shadowValue,
            graininessValue,
            lightSensationValue,
            fadeValue,
            vignetteId,
            vignetteValue)
        result.markName = markName
        result.markCover = markCover
        result.markCoverId = markCoverId
        return result
    }

    /**
     * Writes the twelve strength values but not vignetteId; readTemplateJson rebuilds that from
     * the vignette value.
     */
    override fun toTemplateJson(): JSONObject? {
        val jsonObject = JSONObject()
        try {
            jsonObject.apply {
                // NaN is written as the field's neutral value, for example a NaN contrast becomes
                // 1; the substitute is an Int, which optDouble reads back as 1.0.
                put(KEY_FILTER_VIGNETTE, if (vignetteValue.isNaN()) 0 else vignetteValue)//晕影
                put(KEY_FILTER_SHARPNESS, if (sharpenValue.isNaN()) 0 else sharpenValue)//锐化
                put(KEY_FILTER_SATURATION, if (saturationValue.isNaN()) 1 else saturationValue)
                put(KEY_FILTER_CONTRAST, if (contrastValue.isNaN()) 1 else contrastValue)
                put(
                    KEY_FILTER_BRIGHTNESS,
                    if (brightnessValue.isNaN()) 0 else brightnessValue
                )
                put(
                    KEY_FILTER_TEMPERATURE,
                    if (temperatureValue.isNaN()) 0 else temperatureValue
                )
                put(KEY_FILTER_TINT, if (tintValue.isNaN()) 0 else tintValue)//色调
                put(
                    KEY_FILTER_HIGHLIGHT,
                    if (hightlightValue.isNaN()) 0 else hightlightValue
                )
                put(KEY_FILTER_SHADOW, if (shadowValue.isNaN()) 0 else shadowValue)
                put(
                    KEY_FILTER_GRAININESS,
                    if (graininessValue.isNaN()) 0 else graininessValue
                )//颗粒
                put(
                    KEY_FILTER_LIGHT_SENSATION,
                    if (lightSensationValue.isNaN()) 0 else lightSensationValue
                )
                put(KEY_FILTER_FADE, if (fadeValue.isNaN()) 0 else fadeValue)
            }
        } catch (e: JSONException) {
            // put rejects non-finite numbers with JSONException, so an infinite value makes the
            // whole result null rather than a partial object.
            return null
        }
        return jsonObject
    }

    /**
     * Key names shared by toTemplateJson and readTemplateJson; renaming one changes the template
     * format in both directions.
     */
    companion object {
        private const val KEY_FILTER_VIGNETTE = "vignette"//晕影
        private const val KEY_FILTER_SHARPNESS = "sharpness"//锐化
        private const val KEY_FILTER_SATURATION = "saturation"//饱和度
        private const val KEY_FILTER_CONTRAST = "contrast"//对比度
        private const val KEY_FILTER_BRIGHTNESS = "brightness"//亮度
        private const val KEY_FILTER_TEMPERATURE = "whiteBalance"//色温
        private const val KEY_FILTER_TINT = "tint"//色调
        private const val KEY_FILTER_HIGHLIGHT = "highlight"//高光
        private const val KEY_FILTER_SHADOW = "shadows"//阴影
        private const val KEY_FILTER_GRAININESS = "graininess"//颗粒
        private const val KEY_FILTER_LIGHT_SENSATION = "lightSensation"//光感
        private const val KEY_FILTER_FADE = "fade"//淡化
        @JvmStatic
        fun readTemplateJson(json: JSONObject): ToningInfo {
            // Missing keys fall back to each field's neutral value, 1 for contrast and
            // saturation and 0 for the rest; toTemplateJson writes NaN back the same way.
            val vignette = json.optDouble(KEY_FILTER_VIGNETTE, 0.0).toFloat()
            // Arguments follow the constructor order, so each key must stay matched to its
            // position here.
            return ToningInfo(
                json.optDouble(KEY_FILTER_BRIGHTNESS, 0.0).toFloat(),
                json.optDouble(KEY_FILTER_CONTRAST, 1.0).toFloat(),
                json.optDouble(KEY_FILTER_SATURATION, 1.0).toFloat(),
                json.optDouble(KEY_FILTER_SHARPNESS, 0.0).toFloat(),
                json.optDouble(KEY_FILTER_TEMPERATURE, 0.0).toFloat(),
                json.optDouble(KEY_FILTER_TINT, 0.0).toFloat(),
                json.optDouble(KEY_FILTER_HIGHLIGHT, 0.0).toFloat(),
                json.optDouble(KEY_FILTER_SHADOW, 0.0).toFloat(),
                json.optDouble(KEY_FILTER_GRAININESS, 0.0).toFloat(),
                json.optDouble(KEY_FILTER_LIGHT_SENSATION, 0.0).toFloat(),
                json.optDouble(KEY_FILTER_FADE, 0.0).toFloat(),
                // a vignette strength of (almost) zero means no vignette filter
                if (abs(vignette - 0F) < 0.01F) -1 else 65553,
                vignette
            )
        }
    }
}
