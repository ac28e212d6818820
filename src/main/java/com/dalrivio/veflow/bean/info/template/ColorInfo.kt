/*
 * Splits an ARGB int colour into four channel fractions and packs them back, and reads or writes
 * them as a JSON object with red, green, blue and alpha keys. Each channel is stored as value/255,
 * so 128 becomes about 0.502 and rounds back to 128.
 */
package com.dalrivio.veflow.bean.info.template

import android.graphics.Color
import kotlin.math.roundToInt
import org.json.JSONException
import org.json.JSONObject

class ColorInfo(color: Int) {

    /**
     * The 1f factor forces float division; plain Int division would give only 0 or 1.
     */
    var red = Color.red(color) * 1f / COLOR_MAX
    var green = Color.green(color) * 1f / COLOR_MAX
    var blue = Color.blue(color) * 1f / COLOR_MAX
    var alpha = Color.alpha(color) * 1f / COLOR_MAX

    fun getColor(): Int {
        return Color.argb(
            (alpha * COLOR_MAX).roundToInt(), (red * COLOR_MAX).roundToInt(),
            (green * COLOR_MAX).roundToInt(), (blue * COLOR_MAX).roundToInt()
        )
    }

    /**
     * Overwrites all four fields from the JSON and returns the packed colour. For a null object it
     * returns 0 and leaves the fields unchanged.
     */
    fun readJson(json: JSONObject?): Int {
        json?.run {
            red = optDouble(KEY_RED).toFloat()
            green = optDouble(KEY_GREEN).toFloat()
            blue = optDouble(KEY_BLUE).toFloat()
            alpha = optDouble(KEY_ALPHA).toFloat()
            return Color.argb(
                (alpha * COLOR_MAX).roundToInt(), (red * COLOR_MAX).roundToInt(),
                (green * COLOR_MAX).roundToInt(), (blue * COLOR_MAX).roundToInt()
            )
        }
        return 0
    }

    @Throws(JSONException::class)
    fun toJson(): JSONObject {
        val json = JSONObject()
        json.put(KEY_RED, red)
        json.put(KEY_GREEN, green)
        json.put(KEY_BLUE, blue)
        json.put(KEY_ALPHA, alpha)
        return json
    }

    companion object {
        private const val KEY_RED = "red"
        private const val KEY_GREEN = "green"
        private const val KEY_BLUE = "blue"
        private const val KEY_ALPHA = "alpha"
        private const val COLOR_MAX = 255
    }

}
