/*
 * Holds a text style preset: colors, stroke, shadow, alpha, font flags and spacing, filled from
 * the preset's config.json by parsingConfig. getConfigPath finds that file in the preset's local
 * directory or one level down. parsingConfig reads it as JSON and applies it only when ver is at
 * least 1, and rgb2Color packs each four-entry color array into an ARGB int. Until parsingConfig
 * runs, or when it finds no config, the fields keep their defaults.
 */
package com.dalrivio.veflow.bean.info

import com.alvaza.base.lib.utils.FileUtils
import com.alvaza.base.net.JSONObjectEx
import com.dalrivio.veflow.utils.FlowPathUtils
import org.json.JSONException
import java.io.File

class PresetStyle(
    val id: String,
    val file: String,
    var cover: String
){
    /** 模板目录路径（文字预设） **/
    val localPath: String? = FlowPathUtils.getPresetPath(file)
    /**
     * Default 1f stays unless the config has an alpha key.
     */
    var alpha = 1f

    /**
     * Packed ARGB int; reset to 0 when the config has no label array of at least four entries.
     */
    var label = 0
    var textColor = 0

    /**
     * strokeColor and strokeValue are read only when isStroke is 1 in the config; otherwise they
     * keep their prior values.
     */
    var isStroke = false
    var strokeColor = 0
    var strokeValue = 0f

    /**
     * The shadow color, distance, radius and angle are read only when isShadow is 1 in the config.
     */
    var isShadow = false
    var shadowColor = 0

    var shadowDistance = 0f
    var shadowRadius = 0f
    var shadowAngle = 0f
    /** 加粗 **/
    var isBold = false
    /** 斜体 **/
    var isItalic = false
    /** 下划线 **/
    var isUnderline = false
    /** 间距 **/
    var lineSpacing = 0f
    /** 字间距 **/
    var wordKerning = 0f

    /**
     * Does nothing when localPath is null or no config.json is found.
     */
    fun parsingConfig() {
        localPath?.let { dir ->
            getConfigPath(dir)?.let {
                try {
                    val json = JSONObjectEx(FileUtils.readTxtFile(FlowPathUtils.getFilePath(it)))
                    val ver = json.optInt("ver", 0)
                    // Configs without ver, or with ver 0, leave every field at its current value.
                    if (ver >= 1) {
                        var jsArray = json.optJSONArray("textColor")
                        // Needs at least four entries and ignores any extra ones. Example: [255,
                        // 0, 0, 255] packs to opaque red, 0xFFFF0000.
                        if (jsArray != null && jsArray.length() > 3) {
                            textColor = rgb2Color(intArrayOf(jsArray.optInt(0), jsArray.optInt(1), jsArray.optInt(2), jsArray.optInt(3)))
                        }
                        isStroke = (json.optInt("isStroke") == 1)
                        if (isStroke) {
                            jsArray = json.optJSONArray("strokeColor")
                            if (jsArray != null && jsArray.length() > 3) {
                                strokeColor = rgb2Color(intArrayOf(jsArray.optInt(0), jsArray.optInt(1), jsArray.optInt(2), jsArray.optInt(3)))
                            }
                            strokeValue = json.optDouble("strokeValue").toFloat()
                        }
                        isShadow = (json.optInt("isShadow") == 1)
                        if (isShadow) {
                            jsArray = json.optJSONArray("shadowColor")
                            if (jsArray != null && jsArray.length() > 3) {
                                shadowColor = rgb2Color(intArrayOf(jsArray.optInt(0), jsArray.optInt(1), jsArray.optInt(2), jsArray.optInt(3)))
                            }
                            shadowDistance = json.optDouble("shadowDistance").toFloat()
                            shadowRadius = json.optDouble("shadowRadius").toFloat()
                            shadowAngle = json.optDouble("shadowAngle").toFloat()

                            // Guards each shadow value against NaN, so a value that could not be
                            // read as a number becomes 0 rather than spreading into drawing.
                            if(shadowDistance.isNaN()) shadowDistance = 0f
                            if(shadowRadius.isNaN()) shadowRadius = 0f
                            if(shadowAngle.isNaN()) shadowAngle = 0f
                        }
                        jsArray = json.optJSONArray("label")
                        // Unlike the other colors, label is reset to 0 when its array is missing
                        // or short.
                        label = if (jsArray != null && jsArray.length() > 3) {
                            rgb2Color(intArrayOf(jsArray.optInt(0), jsArray.optInt(1), jsArray.optInt(2), jsArray.optInt(3)))
                        }else{
                            0
                        }
                        // alpha, lineSpacing and wordKerning change only when their keys are
                        // present.
                        if (json.has("alpha")) {
                            alpha = json.optDouble("alpha").toFloat()
                        }
                        // These flags are true only for the value 1, so a missing key clears them.
                        isBold = json.optInt("isBold") == 1
                        isItalic = json.optInt("isItalic") == 1
                        isUnderline = json.optInt("isUnderline") == 1
                        if (json.has("lineSpacing")) {
                            lineSpacing = json.optDouble("lineSpacing").toFloat()
                        }
                        if (json.has("wordKerning")) {
                            wordKerning = json.optDouble("wordKerning").toFloat()
                        }
                    }
                } catch (e: JSONException) {
                    // A JSONException ends parsing early; fields assigned before it keep their new
                    // values.
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Checks dir/config.json first, then config.json in each direct subdirectory, and returns the
     * first one found. Among several subfolders, the winner depends on listFiles order. Returns
     * null when dir cannot be listed or no config exists.
     */
    private fun getConfigPath(dir: String): String? {
        val config = FlowPathUtils.getFilePath(dir, "config.json")
        if (FileUtils.isExist(config)) {
            return config
        } else {
            //下载的文件，下载到一个压缩包文件夹名
            val files = File(dir).listFiles()
            if (files != null) {
                for (file: File in files) {
                    if (file.isDirectory) {
                        val childConfig = File(file, "config.json")
                        val childPath = FlowPathUtils.getFilePath(childConfig)
                        if (FileUtils.isExist(childPath)) return childPath
                    }
                }
            }
        }
        return null
    }

    /**
     * The input order is r, g, b, a, but Color.argb takes alpha first, hence the index shuffle.
     * For example, [0, 128, 255, 51] gives 0x330080FF. Null or fewer than four entries gives 0.
     */
    private fun rgb2Color(color: IntArray?): Int{
        if (color == null || color.size < 4) {
            return 0
        }
        return android.graphics.Color.argb(color[3], color[0], color[1], color[2])
    }
}
