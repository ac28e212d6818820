/*
 * Models a picture-in-picture media item: a file path, the MediaObject that renders it, and an
 * optional mask kept attached to that object. Construction and onReset fit the media into a
 * centred box covering 60% of the preview in its limiting dimension, using
 * ValueManager.previewAsp. moveFile saves the media under a hashed name in a template subfolder,
 * converting HEIC and HEIF to JPEG, then moves the mask into a Mask folder. toTemplateJson writes
 * the saved path, crop, display rect, alpha, mirror flags and mask, and returns null until a move
 * has succeeded; readTemplateJson rebuilds the item from a template root.
 */
package com.dalrivio.veflow.bean.data

import android.graphics.BitmapFactory
import android.graphics.RectF
import android.net.Uri
import com.alvaza.base.lib.utils.BitmapUtils
import com.alvaza.models.FlipType
import com.alvaza.models.MediaObject
import com.dalrivio.veflow.bean.info.template.SizeInfo
import com.dalrivio.veflow.entry.FlowSdkInit
import com.dalrivio.veflow.helper.TemplateHelper
import com.dalrivio.veflow.manager.ValueManager
import com.dalrivio.veflow.utils.FlowPathUtils
import com.dalrivio.veflow.utils.FlowUtils
import com.dalrivio.veflow.utils.UriUtils
import com.dalrivio.veflow.utils.fileExists
import java.io.File
import java.util.Locale
import org.json.JSONException
import org.json.JSONObject

/**
 * 画中画素材
 */
class CollageInfo(path: String) : BaseInfo() {
    var path = path
    var mediaObject: MediaObject = MediaObject(path)
    var maskInfo: MaskInfo? = null
        set(value) {
            field = value
            mediaObject.setMaskObject(value?.getMaskObject())
        }
    /**
     * Set only after the media file has been saved by moveFile; toTemplateJson returns null while
     * it is unset.
     */
    @Transient
    private var movePath: String? = null

    init {
        markCover = path
        val asp = ValueManager.previewAsp
        // Multiplying by 1f makes the width a Float, so the ratio below is not integer division.
        val width = mediaObject.width * 1f
        val height = mediaObject.height

        val imgAsp = width / height
        // Wider preview: the height takes 60%. With preview 16:9 (about 1.778) and a square image,
        // decAsp = 1 × 0.6 / 1.778 ≈ 0.3375, giving left ≈ 0.331, right ≈ 0.669, top 0.2, bottom
        // 0.8, which keeps the image square.
        val rect = if (asp > imgAsp) {
            /*缩放之后的缩放比例(decAsp 新比例 / asp 原本比例)*/
            val dec = 0.6f
            val decAsp = imgAsp * dec / asp
            RectF((1f - decAsp) / 2f, 0.2f, (1f + decAsp) / 2f, 0.8f)
        } else {
            /*缩放之后的缩放比例(imgAsp / decAsp 新比例 * asp 原本比例)*/
            val dec = 0.6f
            val decAsp = dec / imgAsp * asp
            RectF(0.2f, (1f - decAsp) / 2f, 0.8f, (1f + decAsp) / 2f)
        }
        mediaObject.setShowRectF(rect)
        mediaObject.setShowAngle(0)
        mediaObject.setClearImageDefaultAnimation(true)
        mediaObject.setBlendEnabled(true)
    }

    /**
     * 替换素材
     */
    fun replace(path: String) {
        this.path = path
        markCover = path
        val newObj = MediaObject(path)
        FlowUtils.replaceMedia(newObj, mediaObject)
        mediaObject = newObj
    }

    fun onReset() {
        val asp = ValueManager.previewAsp
        val decAsp = mediaObject.showRectF.width() / mediaObject.showRectF.height()
        // Recovers the image aspect from the current normalized rect: the rect width times the
        // preview width, divided by the rect height times the preview height. A square image
        // fitted in 16:9 gives 0.3375 / 0.6 × 1.778 ≈ 1, so the fit below puts back the default
        // centred size and clears rotation.
        val imgAsp = asp * decAsp
        val rect = if (asp > imgAsp) {
            /*缩放之后的缩放比例(decAsp 新比例 / asp 原本比例)*/
            val dec = 0.6f
            val decAsp = imgAsp * dec / asp
            RectF((1f - decAsp) / 2f, 0.2f, (1f + decAsp) / 2f, 0.8f)
        } else {
            /*缩放之后的缩放比例(imgAsp / decAsp 新比例 * asp 原本比例)*/
            val dec = 0.6f
            val decAsp = dec / imgAsp * asp
            RectF(0.2f, (1f - decAsp) / 2f, 0.8f, (1f + decAsp) / 2f)
        }

        mediaObject.setShowRectF(rect)
        mediaObject.setShowAngle(0)
        mediaObject.refresh()
    }

    fun onCopy(): CollageInfo {
        val info = CollageInfo(path)
        info.markName = markName
        info.markCover = markCover
        info.markCoverId = markCoverId
        info.setTimeline(mediaObject.timelineFrom, mediaObject.timelineTo)
        // Replaces the object built by the constructor; movePath is not carried over.
        info.mediaObject = mediaObject.copy()
        // Going through the setter attaches the copied mask to the copied mediaObject, so this
        // must come after the mediaObject assignment.
        info.maskInfo = maskInfo?.onCopy()

        return info
    }

    /**
     * 设置画中画时间线
     */
    fun setTimeline(start: Float, end: Float) {
        mediaObject.setTimelineRange(start, end)
    }

    /**
     * Only the mask is re-registered.
     */
    fun restore() {
        maskInfo?.registered()
    }

    /**
     * Fails when the media path is null, the file is missing, the media move fails or the mask
     * move fails; the mask is handled only after the media succeeds.
     */
    override fun moveFile(rootPath: String, subdirectory: String): Boolean {
        val mediaPath = mediaObject.mediaPath
        val moved = if (mediaPath != null) {
            // For a URI, UriUtils tries to resolve an absolute path; if that returns null, the raw
            // string is used as a file path.
            val file = if (UriUtils.isUri(mediaPath)) {
                val uri = Uri.parse(mediaPath)
                val realPath = UriUtils.getAbsolutePath(FlowSdkInit.context, uri)
                if (realPath != null) File(realPath) else File(mediaPath)
            } else {
                File(mediaPath)
            }

            val fileName = file.name
            val lastIndex = fileName.lastIndexOf(".")
            // A name without a dot gives lastIndex -1 and an empty suffix.
            val suffix = if (lastIndex >= 0) fileName.substring(lastIndex).lowercase(Locale.ROOT) else ""
            if (file.exists()) {
                /*heic格式处理*/
                val relativePath: String
                // The suffix is lowercased first, so "a.HEIC" also matches; such files are decoded
                // and saved at quality 100 as JPEG under the hashed name with .jpg.
                val result = if (".heic" == suffix || ".heif" == suffix) {
                    relativePath = "${subdirectory}/${fileName.hashCode()}.jpg"
                    val bitmap = BitmapFactory.decodeFile(FlowPathUtils.getFilePath(file))
                    BitmapUtils.saveBitmapToFile(bitmap, 100, FlowPathUtils.getFilePath(rootPath, relativePath))
                    true
                } else {
                    // Other files keep their suffix; the name is the hash of the file name, so two
                    // files with the same name map to the same target.
                    relativePath = "${subdirectory}/${fileName.hashCode()}${suffix}"
                    TemplateHelper.moveFile(file, File(rootPath, relativePath))
                }
                if (result) {
                    movePath = relativePath
                }
                result
            } else {
                false
            }
        } else false

        // On a mask failure the method returns false, although movePath for the media has already
        // been set.
        if (!moved) {
            return false
        }
        /*mask*/
        maskInfo?.let {
            TemplateHelper.mkDir(rootPath, "Mask")
            if (!it.moveFile(rootPath, "Mask")) {
                return false
            }
        }
        return true
    }

    override fun toTemplateJson(): JSONObject? {
        if (movePath != null) {
            val json = JSONObject()
            try {
                json.put(KEY_PATH, movePath)
                // The crop is stored as fractions of the media size: a clip left of 250 on a
                // 1000-wide media gives 0.25.
                val cropRectF = RectF(
                    mediaObject.clipRectF.left / mediaObject.width,
                    mediaObject.clipRectF.top / mediaObject.height,
                    mediaObject.clipRectF.right / mediaObject.width,
                    mediaObject.clipRectF.bottom / mediaObject.height
                )
                json.put(KEY_CROP_RECT_F, SizeInfo(cropRectF).toJson())
                val showRectF = mediaObject.showRectF
                json.put(KEY_SHOE_RECT_F, SizeInfo(showRectF).toJson())
                json.put(KEY_ALPHA, mediaObject.alpha)
                val flipType = mediaObject.flipType
                // A combined vertical-and-horizontal flip sets both mirror flags to true.
                json.put(
                    KEY_MIRROR_HORIZONTAL,
                    flipType == FlipType.FLIP_TYPE_HORIZONTAL || flipType == FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL
                )
                json.put(
                    KEY_MIRROR_VERTICAL,
                    flipType == FlipType.FLIP_TYPE_VERTICAL || flipType == FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL
                )
                // The mask key is written only when a mask is present.
                maskInfo?.let {
                    json.put(KEY_MASK, it.toTemplateJson())
                }
                return json
            } catch (e: JSONException) {
                return null
            }
        }
        return null
    }

    companion object {
        private const val KEY_PATH = "path"
        private const val KEY_CROP_RECT_F = "cropRectF"
        private const val KEY_SHOE_RECT_F = "showRectF"
        private const val KEY_ALPHA = "alpha"
        private const val KEY_MIRROR_HORIZONTAL = "isHorizontalMirror"
        private const val KEY_MIRROR_VERTICAL = "isVerticalMirror"
        private const val KEY_MASK = "mask"

        @JvmStatic
        fun readTemplateJson(root: String, json: JSONObject): CollageInfo? {
            val filePath = json.optString(KEY_PATH)
            val path = FlowPathUtils.getFilePath(root, filePath)
            if (path != null && path.fileExists()) {
                val collageInfo = CollageInfo(path)
                val mediaObject = collageInfo.mediaObject
                val cropRectF = SizeInfo()
                cropRectF.readJson(json.optJSONObject(KEY_CROP_RECT_F))
                // Fractions are scaled back to pixels: x 0.25 and width 0.5 on 1000-wide media
                // give left 250 and right 750.
                mediaObject.setClipRectF(
                    RectF(
                        cropRectF.x * mediaObject.width,
                        cropRectF.y * mediaObject.height,
                        (cropRectF.x + cropRectF.width) * mediaObject.width,
                        (cropRectF.y + cropRectF.height) * mediaObject.height,
                    )
                )

                val showRectF = SizeInfo()
                showRectF.readJson(json.optJSONObject(KEY_SHOE_RECT_F))
                mediaObject.showRectF = showRectF.getRectF()
                mediaObject.setClearImageDefaultAnimation(true)
                // A missing alpha makes optDouble return NaN.
                mediaObject.alpha = json.optDouble(KEY_ALPHA).toFloat()
                val mirrorHorizontal = json.optBoolean(KEY_MIRROR_HORIZONTAL)
                val mirrorVertical = json.optBoolean(KEY_MIRROR_VERTICAL)
                // When neither flag is set, setFlipType is not called, so the flip set by the
                // constructor stays.
                if (mirrorHorizontal && mirrorVertical) {
                    mediaObject.setFlipType(FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL)
                } else if (mirrorHorizontal) {
                    mediaObject.setFlipType(FlipType.FLIP_TYPE_HORIZONTAL)
                } else if (mirrorVertical) {
                    mediaObject.setFlipType(FlipType.FLIP_TYPE_VERTICAL)
                }

                /*遮罩*/
                val maskJson = json.optJSONObject(KEY_MASK)
                // A mask JSON that readTemplateJson cannot rebuild is dropped, and the item is
                // still returned without a mask.
                if (maskJson != null) {
                    val maskInfo = MaskInfo.readTemplateJson(root, maskJson)
                    if (maskInfo != null) collageInfo.maskInfo = maskInfo
                }
                return collageInfo
            }
            return null
        }
    }
}
