/*
 * Loads a sticker or text style from the config.json in its asset folder into mutable fields, and
 * copies one style into another. parsingConfig finds the folder and hands it to StyleVideoInfo
 * when the config has an asset_type key. For configs whose ver is at least 1 it then fills the
 * nine-patch and text rectangles as fractions of the style size, and the placement rectangle as
 * fractions of the preview size taken from ValueManager. It also fills the time windows and the
 * frames, which are either listed image files or frames pulled from an animated PNG by initApng.
 * Frames are sorted by time before fixFrameDuration reads their first gap, and onCopy builds a new
 * instance that it fills through setStyle.
 */
package com.dalrivio.veflow.bean.info

import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF
import android.text.TextUtils

import com.alvaza.base.lib.utils.FileUtils
import com.alvaza.base.net.JSONObjectEx
import com.alvaza.utils.MiscUtils
import com.dalrivio.veflow.bean.NetworkData
import com.dalrivio.veflow.bean.Sort
import com.dalrivio.veflow.helper.apng.ApngExtractFrames
import com.dalrivio.veflow.helper.apng.ApngInfo
import com.dalrivio.veflow.manager.ValueManager
import com.dalrivio.veflow.utils.FlowPathUtils

import java.io.File

import org.json.JSONException

/**
 * sort and networkData are fixed at construction and passed unchanged to copies made by onCopy.
 */
class StyleInfo constructor(val sort: Sort?, val networkData: NetworkData?) {

    /**
     * 覆盖类型
     */
    var blendMode: String? = null

    /**
     * Set only when config.json has an asset_type key; setStyle copies it through its own onCopy.
     */
    var styleVideoInfo: StyleVideoInfo? = null

    /**
     * 水印类型
     */
    var type = 0

    /**
     * 栅格
     */
    var filter: String? = null
    /**
     * Path of <name>.png beside the config, set together with filter only when the config has a
     * filter key.
     */
    var filterPng: String? = null

    /**
     * 水印宽高
     */
    var width = 0f
    var height = 0f

    /**
     * 图列是否为apng
     */
    private var isApng = false

    /**
     * 时长(ms)
     */
    var duration = 0

    /**
     * 是否可以拉伸
     */
    var lashen = false

    /**
     * 是否单行
     */
    var singleLine = false

    /**
     * 是否是竖版
     */
    var vertical = false

    /**
     * 帧间隔(ms)
     */
    private var frameDuration = 100

    /**
     * 显示区域
     */
    var showRectF = RectF()

    /**
     * 文字区域
     */
    val textRectF = RectF()

    /**
     * 9宫格拉伸区域
     */
    val ninePitch = RectF(0f, 0f, 1f, 1f)

    /**
     * 文字字体及描边
     */
    var textFont: String? = null
    /**
     * Stroke settings are read only for type 0 with a non-empty textFont; strokeColor stays 0
     * unless strokeColor is a three-element RGB array.
     */
    var strokeColor = 0
    var strokeWidth = 0

    var name = ""
    var textContent = ""
    var textColor = Color.WHITE
    /**
     * After parsingConfig the frames are in ascending time order, with each time in milliseconds
     * and pic holding a file path.
     */
    val frameArray = mutableListOf<FrameDataInfo>()
    /**
     * Begin and end windows in milliseconds; the ver 1 path of parsingConfig always leaves at
     * least one entry.
     */
    val timeArrays = mutableListOf<TimeArrayInfo>()

    /**
     * 本地目录
     */
    var localPath: String = ""

    /**
     * A null path or an unresolved config folder returns with nothing changed. A JSONException,
     * such as one from a missing textPadding, textWidth or textHeight for type 0, resets localPath
     * to empty but keeps every field assigned before the failure. Configs with ver below 1 set
     * only localPath and possibly styleVideoInfo.
     */
    fun parsingConfig(path: String?) {
        path ?: return

        val configDirPath = FlowPathUtils.getConfigParentPath(path, "config.json") ?: return

        localPath = configDirPath
        val configPath = FlowPathUtils.getFilePath(configDirPath, "config.json")
        try {
            val jsonInfo = JSONObjectEx(FileUtils.readTxtFile(configPath))
            if (jsonInfo.has("asset_type")) {
                styleVideoInfo = StyleVideoInfo().also {
                    it.parsingConfig(configDirPath)
                }
            }

            val ver = jsonInfo.optInt("ver", 0)
            if (ver >= 1) {
                blendMode = jsonInfo.optString("blendMode")
                name = jsonInfo.optString("name")
                // Seconds become milliseconds; a missing duration gives 1000.
                duration = (jsonInfo.optDouble("duration", 1.0) * 1000).toInt()
                width = jsonInfo.optDouble("width").toFloat()
                height = jsonInfo.optDouble("height").toFloat()
                vertical = jsonInfo.optInt("vertical", 0) == 1
                // Nine-patch bounds are computed whenever stretchability is present, even when its
                // value is 0; otherwise ninePitch is left as it was, (0,0,1,1) on a new instance.
                if (jsonInfo.has("stretchability")) {
                    lashen = jsonInfo.optInt("stretchability") == 1
                    if (jsonInfo.has("singleLine")) {
                        singleLine = jsonInfo.optInt("singleLine") == 1
                    }
                    /**
                     * 需要根据9宫格来设置范围
                     */
                    //左上右下
                    val borderPadding =
                        jsonInfo.optJSONArray("borderPadding")
                    // borderPadding is left, top, right, bottom in the same units as width and
                    // height; any length other than four leaves all sides at 0.
                    val borderPaddingRect = Rect()
                    if (borderPadding != null && borderPadding.length() == 4) {
                        borderPaddingRect[
                                borderPadding.optInt(0),
                                borderPadding.optInt(1),
                                borderPadding.optInt(2)] =
                            borderPadding.optInt(3)
                    }
                    // Zero sides become 1, so every edge is inset by at least one unit.
                    if (0 == borderPaddingRect.left) borderPaddingRect.left = 1
                    if (0 == borderPaddingRect.top) borderPaddingRect.top = 1
                    if (0 == borderPaddingRect.right) borderPaddingRect.right = 1
                    if (0 == borderPaddingRect.bottom) borderPaddingRect.bottom = 1
                    // Example: width 200, height 100 and padding [20,10,20,10] give ninePitch
                    // (0.1, 0.1, 0.9, 0.9).
                    ninePitch.set(((0.0 + borderPaddingRect.left) / width).toFloat(),
                        ((0.0 + borderPaddingRect.top) / height).toFloat(),
                        ((0.0 + width - borderPaddingRect.right) / width).toFloat(),
                        ((0.0 + height - borderPaddingRect.bottom) / height).toFloat())
                }

                // A missing type defaults to 2; only type 0 reads the text fields below.
                type = jsonInfo.optInt("type", 2)
                if (0 == type) {
                    textFont = jsonInfo.optString("textFont", "")
                    if (!TextUtils.isEmpty(textFont)) {
                        val strokeColorArray = jsonInfo.optJSONArray("strokeColor")
                        if (strokeColorArray != null && strokeColorArray.length() == 3) {
                            strokeColor = Color.rgb(
                                strokeColorArray.optInt(0),
                                strokeColorArray.optInt(1),
                                strokeColorArray.optInt(2)
                            )
                        }
                        strokeWidth = jsonInfo.optInt("strokeWidth", 0)
                    }
                    //文字位置
                    val textPadding = jsonInfo.getJSONArray("textPadding")
                    //left top right bottom;不拉伸时，left和top是文字的中心
                    val textPadingLeft = textPadding.optInt(0)
                    val textPadingTop = textPadding.optInt(1)
                    val textPadingRight = textPadding.optInt(2)
                    val textPadingBottom = textPadding.optInt(3)
                    // Stretchable text is inset from each edge by the padding. Example: width 200,
                    // height 100 and padding [20,10,30,15] give textRectF (0.1, 0.1, 0.85, 0.85).
                    if (lashen) {
                        textRectF[
                                textPadingLeft / width,
                                textPadingTop / height,
                                (width - textPadingRight) / width] =
                            (height - textPadingBottom) / height
                    } else {
                        // For fixed text the first two padding values are the text centre and
                        // textWidth/textHeight its size. Example: centre (100,50) and size 80x40
                        // on a 200x100 style give (0.3, 0.3, 0.7, 0.7).
                        val textWidth = jsonInfo.getInt("textWidth")
                        val hW = textWidth / 2f
                        val textHeight = jsonInfo.getInt("textHeight")
                        val hH = textHeight / 2f
                        //left top right bottom;不拉伸时，left和top是文字的中心
                        textRectF[
                                (textPadingLeft - hW) / width,
                                (textPadingTop - hH) / height,
                                (textPadingLeft + hW) / width] =
                            (textPadingTop + hH) / height
                    }
                    textContent = jsonInfo.optString("textContent")
                    val textColorArray = jsonInfo.optJSONArray("textColor")
                    if (textColorArray != null && textColorArray.length() == 3) {
                        textColor = Color.rgb(
                            textColorArray.optInt(0),
                            textColorArray.optInt(1),
                            textColorArray.optInt(2)
                        )
                    }
                }
                val centerX = jsonInfo.optDouble("centerX").toFloat()
                val centerY = jsonInfo.optDouble("centerY").toFloat()
                // centerX and centerY are already fractions of the preview, while width and height
                // are divided by the preview size. Example: centerX 0.5, width 200 and
                // previewWidth 400 give left 0.25 and right 0.75.
                val left = centerX - width / 2F / ValueManager.previewWidth
                val top = centerY - height / 2F / ValueManager.previewHeight
                val right = left + width / ValueManager.previewWidth
                val bottom = top + height / ValueManager.previewHeight
                showRectF[left, top, right] = bottom
                // Cleared first so that parsing again does not append to earlier windows. Times
                // are converted from seconds to milliseconds, and an absent or empty timeArray
                // falls back to one window from 0 to 100.
                timeArrays.clear()
                val timeArray = jsonInfo.optJSONArray("timeArray")
                if (timeArray != null && timeArray.length() > 0) {
                    for (i in 0 until timeArray.length()) {
                        val jsonObject = timeArray.getJSONObject(i)
                        timeArrays.add(
                            TimeArrayInfo(
                                (jsonObject.optDouble("beginTime") * 1000).toInt(),
                                (jsonObject.optDouble("endTime") * 1000).toInt()
                            )
                        )
                    }
                } else {
                    timeArrays.add(TimeArrayInfo(0, 100))
                }
                // An apng value of 1 takes frames from initApng instead of frameArray, and
                // initApng also overwrites duration.
                isApng = jsonInfo.optInt("apng", 0) == 1
                frameArray.clear()
                if (isApng) {
                    initApng(name, File(configDirPath), this)
                } else {
                    val frameDatas = jsonInfo.optJSONArray("frameArray")
                    // Listed frames are named from assetPath plus the pic number, preferring .webp
                    // over .png.
                    val filePath = File(configDirPath, name)
                    val assetPath = FlowPathUtils.getFilePath(filePath)
                    if (frameDatas != null && frameDatas.length() > 0) {
                        for (i in 0 until frameDatas.length()) {
                            val jsonObject = frameDatas.getJSONObject(i)
                            val frameDataInfo =
                                FrameDataInfo()
                            frameDataInfo.time = (jsonObject.optDouble("time") * 1000).toInt()
                            frameDataInfo.pic =
                                assetPath + jsonObject.optInt("pic") + ".webp"
                            if (!FileUtils.isExist(frameDataInfo.pic)) {
                                frameDataInfo.pic =
                                    assetPath + jsonObject.optInt("pic") + ".png"
                            }
                            frameArray.add(frameDataInfo)
                        }
                    } else {
                        // With no frameArray, one frame at time 0 tries 0.webp, then 0.png, then
                        // the asset path with .jpg and finally with .png, keeping the last choice
                        // even if that file does not exist.
                        val frameDataInfo =
                            FrameDataInfo()
                        frameDataInfo.time = 0
                        frameDataInfo.pic = assetPath + "0.webp"
                        if (!FileUtils.isExist(frameDataInfo.pic)) {
                            frameDataInfo.pic = assetPath + "0.png"
                        }
                        if (!FileUtils.isExist(frameDataInfo.pic)) {
                            frameDataInfo.pic = "$assetPath.jpg"
                        }
                        if (!FileUtils.isExist(frameDataInfo.pic)) {
                            frameDataInfo.pic = "$assetPath.png"
                        }

                        frameArray.add(frameDataInfo)
                    }
                }
                //排序帧
                if (frameArray.size > 1) {
                    // Sorting must come before fixFrameDuration, which reads the gap between the
                    // first two frames.
                    frameArray.sortBy { it.time }
                }
                //帧间隔
                fixFrameDuration()
                // showRectF的宽或高超出1时，按比例缩放到0.5
                if (showRectF.width() > 1f) {
                    // A placement wider than the whole preview is scaled evenly about its centre
                    // until its width is 0.5, and its height shrinks by the same factor. Example:
                    // width 1.6 gives a scale of 0.3125.
                    val m = Matrix()
                    val s = 0.5f / showRectF.width()
                    m.postScale(s, s, showRectF.centerX(), showRectF.centerY())
                    m.mapRect(showRectF, showRectF)
                }
                if (showRectF.height() > 1f) {
                    // This is checked after the width pass, so it sees the height that pass
                    // already reduced.
                    val m = Matrix()
                    val s = 0.5f / showRectF.height()
                    m.postScale(s, s, showRectF.centerX(), showRectF.centerY())
                    m.mapRect(showRectF, showRectF)
                }

                if (jsonInfo.has("filter")) {
                    filter = jsonInfo.optString("filter")
                    filterPng = FlowPathUtils.getFilePath(File(configDirPath, "$name.png"))
                }
            }
            // Success returns here, so only the JSONException path reaches the localPath reset
            // below.
            return
        } catch (e: JSONException) {
        }
        localPath = ""
    }

    /**
     * Appends to frameArray and timeArrays instead of replacing them, so the target should be
     * fresh, like the one onCopy makes. Frames are copied one by one with onCopy, while the
     * TimeArrayInfo objects are shared with the source.
     */
    fun setStyle(info: StyleInfo) {
        type = info.type
        width = info.width
        height = info.height
        isApng = info.isApng
        frameDuration = info.frameDuration
        vertical = info.vertical
        textFont = info.textFont
        lashen = info.lashen
        duration = info.duration
        singleLine = info.singleLine
        showRectF.set(info.showRectF)
        textRectF.set(info.textRectF)
        ninePitch.set(info.ninePitch)
        strokeColor = info.strokeColor
        strokeWidth = info.strokeWidth
        name = info.name
        textContent = info.textContent
        textColor = info.textColor
        for (item in info.frameArray) {
            val frameData = item.onCopy()
            frameArray.add(frameData)
        }
        timeArrays.addAll(info.timeArrays)
        filter = info.filter
        filterPng = info.filterPng
        blendMode = info.blendMode
        localPath = info.localPath
        styleVideoInfo = info.styleVideoInfo?.onCopy()
    }

    fun onCopy(): StyleInfo {
        val styleInfo = StyleInfo(sort, networkData)
        styleInfo.setStyle(this)
        return styleInfo
    }

    /**
     * Gap in milliseconds between the first two frames, which must already be sorted; fewer than
     * two frames give 100. Example: times 0 and 80 give 80.
     */
    private fun fixFrameDuration() {
        frameDuration = if (frameArray.size >= 2) {
            frameArray[1].time - frameArray[0].time
        } else {
            100
        }
    }

    /**
     * Prefers <name>.png and falls back to <name>.apng. If neither exists it returns and leaves
     * frameArray empty, since parsingConfig cleared it first. The count from
     * ApngExtractFrames.process chooses the branch.
     */
    private fun initApng(name: String, configDirPath: File, style: StyleInfo) {
        var f = File(configDirPath, "$name.png")
        if (!f.exists()) {
            f = File(configDirPath, "$name.apng")
        }
        if (!f.exists()) {
            return
        }
        style.frameArray.clear()
        val count = ApngExtractFrames.process(f)
        val newName = name + 0 + ".png"
        if (count > 0) {
            // Frames are spaced evenly by the per-frame time from ApngInfo as converted by
            // MiscUtils.s2ms; for example, 10 frames at 50 give times 0 to 450 and a duration of
            // 500.
            val info = ApngInfo.createApng(f, name)
            val size = info.frameList.size
            val frameDuration = MiscUtils.s2ms(info.itemDuration)
            for (i in 0 until size) {
                val item =
                    FrameDataInfo()
                item.time = i * frameDuration
                item.pic = info.frameList[i]
                style.frameArray.add(item)
            }
            style.duration = size * frameDuration
        } else {
            // With no extracted frames, the file is copied to <name>0.png and shown as a single
            // frame with duration 200.
            val newFile = File(configDirPath, newName)
            FileUtils.syncCopyFile(f, newFile, null)
            val item = FrameDataInfo()
            item.time = 0
            item.pic = FlowPathUtils.getFilePath(newFile)
            style.frameArray.add(item)
            style.duration = 200
        }
        if (style.timeArrays.isEmpty()) {
            style.timeArrays.add(TimeArrayInfo(0, style.duration))
        }
    }
}
