/*
 * Holds one sky replacement clip picked from a network category, built on a MediaObject with its
 * crop, show rectangle and angle. getMedia lazily creates the MediaObject from localPath. moveFile
 * copies the media's file into the template folder, re-encoding HEIC/HEIF images as JPEG, and
 * records the relative path. toTemplateJson writes output only after a move has succeeded and a
 * MediaObject exists. It stores the crop as fractions of the media size, which readTemplateJson
 * scales back to pixels.
 */
package com.dalrivio.veflow.bean.data

import android.graphics.BitmapFactory
import android.graphics.RectF
import android.net.Uri

import com.alvaza.base.lib.utils.BitmapUtils
import com.alvaza.models.MediaObject
import com.dalrivio.common.helper.log
import com.dalrivio.veflow.bean.NetworkData
import com.dalrivio.veflow.bean.Sort
import com.dalrivio.veflow.bean.info.template.SizeInfo
import com.dalrivio.veflow.entry.FlowSdkInit
import com.dalrivio.veflow.helper.TemplateHelper
import com.dalrivio.veflow.utils.FlowPathUtils
import com.dalrivio.veflow.utils.UriUtils
import com.dalrivio.veflow.utils.fileExists

import java.io.File
import java.util.Locale
import kotlin.math.max
import kotlin.math.min

import org.json.JSONException
import org.json.JSONObject

class SkyInfo(
    val sort: Sort,
    val networkData: NetworkData
) : BaseInfo() {

    var localPath: String? = null
    var mediaObject: MediaObject? = null

    init {
        // The default path is derived from the network file's key with an .mp4 extension. Callers
        // that load from elsewhere replace it.
        localPath =
            FlowPathUtils.getMediaPath(FlowPathUtils.getKey(networkData.file) + ".mp4")
    }

    /**
     * Set only when moveFile succeeds, and kept out of serialization. Until then toTemplateJson
     * returns null.
     */
    @Transient
    private var movePath: String? = null

    /**
     * The copy shares sort and networkData with this instance, and it takes the MediaObject's
     * copy() when one exists.
     */
    fun onCopy(): SkyInfo {
        return SkyInfo(sort, networkData).apply {
            markName = this@SkyInfo.markName
            markCover = this@SkyInfo.markCover
            markCoverId = this@SkyInfo.markCoverId
            localPath = this@SkyInfo.localPath
            this.mediaObject = this@SkyInfo.mediaObject?.copy()
        }
    }

    /**
     * Any failure while building the MediaObject is logged and leaves the field null. The next
     * call tries again.
     */
    fun getMedia(): MediaObject? {
        if (null == mediaObject) {
            try {
                mediaObject = MediaObject(localPath)
                mediaObject?.setClearImageDefaultAnimation(true)
            } catch (e: Exception) {
                e.log()
            }
        }
        return mediaObject
    }

    override fun moveFile(rootPath: String, subdirectory: String): Boolean {
        var isMove = false
        // The file is taken from the MediaObject's current mediaPath, not from localPath. Without
        // a MediaObject nothing is moved and the result is false.
        mediaObject?.mediaPath?.let { mediaPath ->
            val file: File
            if (UriUtils.isUri(mediaPath)) {
                val uri = Uri.parse(mediaPath)
                val path = UriUtils.getAbsolutePath(FlowSdkInit.context, uri)
                file = if (path != null) {
                    File(path)
                } else {
                    File(mediaPath)
                }
            } else {
                file = File(mediaPath)
            }
            val hashCode = file.name
            // Takes the text from the last dot onward and lowercases it, so "sky.HEIC" gives
            // ".heic" and selects the JPEG branch.
            val extension = hashCode.substring(
                min(
                    max(hashCode.lastIndexOf("."), 0), hashCode.length
                )
            ).lowercase(Locale.ROOT)
            if (file.exists()) {
                var destFilePath: String? = null
                if (".heic" == extension || ".heif" == extension) {
                    // HEIC/HEIF images are re-encoded as JPEG
                    destFilePath =
                        subdirectory + "/" + hashCode.hashCode() + ".jpg"
                    // Saves the decoded bitmap at quality 100 under rootPath, and leaves the
                    // source file in place.
                    val bitmap = BitmapFactory.decodeFile(FlowPathUtils.getFilePath(file))
                    BitmapUtils.saveBitmapToFile(
                        bitmap,
                        100,
                        FlowPathUtils.getFilePath(
                            rootPath,
                            destFilePath
                        )
                    )
                    isMove = true
                } else {
                    // The destination keeps the original extension and is named by the file name's
                    // hash code, relative to rootPath.
                    destFilePath =
                        subdirectory + "/" + hashCode.hashCode() + extension
                    isMove =
                        TemplateHelper.moveFile(
                            file, File(
                                rootPath,
                                destFilePath
                            )
                        )
                }
                // movePath changes only on success, so a failed move keeps any earlier path.
                if (isMove)
                    movePath = destFilePath
            }
        }
        return isMove
    }

    override fun toTemplateJson(): JSONObject? {
        // The result is null unless there is both a moved path and a MediaObject.
        return movePath?.run {
            mediaObject?.let { mediaObject ->
                JSONObject().let { json ->
                    try {
                        json.put(KEY_PATH, movePath)
                        json.put(
                            KEY_CROP_RECT_F, SizeInfo(
                                RectF(
                                    mediaObject.clipRectF.left / mediaObject.width,
                                    mediaObject.clipRectF.top / mediaObject.height,
                                    mediaObject.clipRectF.right / mediaObject.width,
                                    mediaObject.clipRectF.bottom / mediaObject.height
                                )
                            ).apply {
                                // A zero width and height are written as 1. readTemplateJson then
                                // scales them to the full media width and height.
                                if (width == 0f && height == 0f) {
                                    width = 1f
                                    height = 1f
                                }
                            }.toJson()
                        )
                        json.put(KEY_SHOE_RECT_F, SizeInfo(mediaObject.showRectF).toJson())
                        json.put(KEY_ANGLE, mediaObject.angle)
                        json.put(KEY_CATEGORY_ID, sort.id)
                        json.put(KEY_RESOURCE_ID, networkData.id)
                        json
                    } catch (e: JSONException) {
                        null
                    }
                }
            }
        }
    }

    companion object {
        private const val KEY_PATH = "path"
        private const val KEY_CROP_RECT_F = "cropRectF"
        private const val KEY_SHOE_RECT_F = "showRectF"
        private const val KEY_ANGLE = "angle"
        private const val KEY_RESOURCE_ID = "networkResourceId"
        private const val KEY_CATEGORY_ID = "networkCategoryId"

        @Suppress("NewApi")
        @JvmStatic
        fun readTemplateJson(root: String, json: JSONObject): SkyInfo? {
            val folderPath = json.optString(KEY_PATH)
            val filePath = FlowPathUtils.getFilePath(root, folderPath)
            return if (filePath != null && filePath.fileExists()) {
                val categoryId = json.optString(KEY_CATEGORY_ID)
                // Unlike MusicInfo, the category is rebuilt from its id alone.
                val sort = Sort(categoryId)

                val resourceId = json.optString(KEY_RESOURCE_ID)
                val networkData = NetworkData("", resourceId)

                SkyInfo(sort, networkData).apply {
                    // Replaces the .mp4 path the init block derived, so getMedia opens the saved
                    // file.
                    localPath = filePath
                    getMedia()?.apply {
                        val cropRectF = SizeInfo()
                        cropRectF.readJson(json.optJSONObject(KEY_CROP_RECT_F))
                        // Reads the crop as origin plus size, in fractions of the media. With x 0,
                        // y 0, width 0.5 and height 0.5 on 1920×1080 media, this gives
                        // 0,0,960,540.
                        clipRectF = RectF(
                            cropRectF.x * width,
                            cropRectF.y * height,
                            (cropRectF.x + cropRectF.width) * width,
                            (cropRectF.y + cropRectF.height) * height
                        )
                        val showRectF = SizeInfo()
                        showRectF.readJson(json.optJSONObject(KEY_SHOE_RECT_F))
                        setShowRectF(showRectF.getRectF())
                        setClearImageDefaultAnimation(true)
                        // The angle is read as a double and truncated to an Int. A missing value
                        // gives NaN, which becomes 0.
                        angle = json.optDouble(KEY_ANGLE).toInt()
                    }
                }
            } else {
                null
            }
        }
    }
}
