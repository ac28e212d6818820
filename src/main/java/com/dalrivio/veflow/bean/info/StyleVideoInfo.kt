/*
 * Holds the video asset that config.json describes for a style folder and turns it into a
 * MediaObject. parsingConfig resolves the folder into localPath, then reads ids and flags and the
 * first entry of videos. getVideoPath and getThumbPath join the stored file names to localPath, so
 * they depend on parsingConfig or onCopy having set it first. getBlendMediaObject builds on
 * getVideoPath.
 */
package com.dalrivio.veflow.bean.info

import android.graphics.Color

import com.alvaza.base.lib.utils.FileUtils
import com.alvaza.base.net.JSONObjectEx
import com.alvaza.models.BlendParameters
import com.alvaza.models.MediaObject
import com.alvaza.models.VisualFilterConfig
import com.dalrivio.veflow.utils.FlowPathUtils

import org.json.JSONException

class StyleVideoInfo {

    var id = "sticker"
    private var assetType = "video"
    private var thumbnailPath = "thumbnail.jpg"
    private var videoPath = "video_asset.mp4"
    private var isFree = false
    private var isWarnerBros = false

    //混合模式，默认无
    private var blendMode = "none"
    private var useSaliencyMask = false

    //  透视模式下键颜色可自定义
    private var chromaKeyColor = 0
    private var mergedWithAlpha = false
    private var representativeFrameTime = 0f

    fun getVideoPath(): String? {

        return FlowPathUtils.getFilePath(localPath, videoPath)
    }

    fun getThumbPath(): String? {
        return FlowPathUtils.getFilePath(localPath, thumbnailPath)
    }

    /**
     * 获取包含混合模式的MediaObject
     */
    fun getBlendMediaObject(): MediaObject? {
        // Returns null when FlowPathUtils cannot build the video path.
        val videoPath = getVideoPath() ?: return null

        val mediaObject = MediaObject(videoPath)
        // Only mask, screen and chroma attach anything; the default none or any other value leaves
        // the object plain. chroma uses chromaKeyColor, which stays 0 unless a colour was parsed.
        when (blendMode) {
            "mask" -> {
                mediaObject.setBlendParameters(BlendParameters.Mask())
            }
            "screen" -> {
                mediaObject.setBlendParameters(BlendParameters.Screen())
            }
            "chroma" -> {
                mediaObject.setChromaKey(VisualFilterConfig.ChromaKey(chromaKeyColor))
            }
        }
        return mediaObject
    }

    /**
     * 本地目录
     */
    var localPath: String = ""


    /**
     * localPath is copied as well, so the copy resolves the same video and thumbnail files.
     */
    fun onCopy(): StyleVideoInfo {
        return StyleVideoInfo().also {
            it.id = id
            it.assetType = assetType
            it.thumbnailPath = thumbnailPath
            it.videoPath = videoPath
            it.isFree = isFree
            it.isWarnerBros = isWarnerBros
            it.blendMode = blendMode
            it.chromaKeyColor = chromaKeyColor
            it.mergedWithAlpha = mergedWithAlpha
            it.representativeFrameTime = representativeFrameTime
            it.localPath = localPath

        }
    }

    /**
     * Fields are overwritten in order, and a JSONException is printed while everything read before
     * it stays. Only the first element of videos is used; without that array, blendMode, videoPath
     * and the chroma settings keep their previous values.
     */
    fun parsingConfig(localPath: String) {
        val configDirPath = FlowPathUtils.getConfigParentPath(localPath, "config.json")
            ?: return
        this.localPath = configDirPath
        val configPath = FlowPathUtils.getFilePath(configDirPath, "config.json")
        try {
            val configInfo = JSONObjectEx(FileUtils.readTxtFile(configPath))
            id = configInfo.optString("id")
            assetType = configInfo.optString("asset_type")
            thumbnailPath = configInfo.optString("thumbnail_url")
            isFree = configInfo.optBoolean("is_free")
            isWarnerBros = configInfo.optBoolean("is_warner_bros")
            useSaliencyMask = configInfo.optBoolean("use_saliency_mask")
            val videoArray = configInfo.optJSONArray("videos")
            videoArray?.let {
                if (it.length() > 0) {
                    val videoJson = it.optJSONObject(0)
                    blendMode = videoJson.optString("blend_mode")
                    videoPath = videoJson.optString("url")
                    if (videoJson.has("chroma_key_color")) {
                        // An unparsable colour string keeps the colour it had.
                        chromaKeyColor = runCatching { Color.parseColor(videoJson.optString("chroma_key_color")) }
                            .getOrDefault(chromaKeyColor)
                    }
                    mergedWithAlpha = videoJson.optBoolean("merged_with_alpha")
                    representativeFrameTime =
                        videoJson.optDouble("representative_frame_time").toFloat()

                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
}
