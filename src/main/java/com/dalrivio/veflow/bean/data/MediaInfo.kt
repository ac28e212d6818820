/*
 * Wraps one media clip held in a Scene, with its crop and display rectangles, its in, out or group
 * animations and an optional sky background. readTemplateJson rebuilds it from template JSON, and
 * registered reapplies animations and background. onCopy duplicates everything for separate
 * editing. Animations live in animList and reach the media object through refreshAnim whenever the
 * map changes. moveFile copies the media into a template folder and sets movePath, and
 * toTemplateJson returns null until that has succeeded.
 */
package com.dalrivio.veflow.bean.data

import android.graphics.BitmapFactory
import android.graphics.RectF
import android.net.Uri
import com.alvaza.VirtualVideo
import com.alvaza.base.lib.utils.BitmapUtils
import com.alvaza.exception.InvalidArgumentException
import com.alvaza.models.Scene
import com.dalrivio.veflow.bean.info.template.SizeInfo
import com.dalrivio.veflow.bean.type.AnimType
import com.dalrivio.veflow.entry.FlowSdkInit
import com.dalrivio.veflow.helper.TemplateHelper
import com.dalrivio.veflow.utils.FlowPathUtils
import com.dalrivio.veflow.utils.FlowUtils
import com.dalrivio.veflow.utils.UriUtils
import com.dalrivio.veflow.utils.fileExists
import java.io.File
import java.util.Locale
import kotlin.jvm.JvmStatic
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class MediaInfo : BaseInfo() {

    companion object {
        private const val KEY_PATH = "path"
        private const val KEY_CROP_RECT_F = "cropRectF"
        private const val KEY_SHOE_RECT_F = "showRectF"
        private const val KEY_ANIM = "animates"
        private const val KEY_SKY = "sky"

        /**
         * Returns null when path does not resolve to an existing file. The crop rectangle is
         * stored as fractions of the media size and scaled to pixels here: x 0.1 and width 0.5 on
         * media 1000 wide give left 100 and right 600.
         */
        @JvmStatic
        @Throws(InvalidArgumentException::class)
        fun readTemplateJson(root: String, json: JSONObject): MediaInfo? {
            val filePath = FlowPathUtils.getFilePath(root, json.optString(KEY_PATH))
            if (filePath == null || !filePath.fileExists()) return null

            val mediaInfo = MediaInfo()
            mediaInfo.scene = VirtualVideo.createScene().also { it.addMedia(filePath) }

            val mediaObject = mediaInfo.getMediaObject()
            if (mediaObject != null) {
                val cropRectFInfo = SizeInfo()
                cropRectFInfo.readJson(json.optJSONObject(KEY_CROP_RECT_F))
                val rect = RectF(
                    cropRectFInfo.x * mediaObject.width,
                    cropRectFInfo.y * mediaObject.height,
                    (cropRectFInfo.x + cropRectFInfo.width) * mediaObject.width,
                    (cropRectFInfo.y + cropRectFInfo.height) * mediaObject.height
                )
                mediaObject.clipRectF = rect

                val showRectFInfo = SizeInfo()
                showRectFInfo.readJson(json.optJSONObject(KEY_SHOE_RECT_F))
                mediaObject.showRectF = showRectFInfo.getRectF()
                mediaObject.setClearImageDefaultAnimation(true) // 清理默认动画
            }

            // Each parsed animation goes through setAnim, so a group entry clears in and out
            // entries read earlier, and the reverse; entries that fail to parse are skipped.
            val animJson = json.optJSONArray(KEY_ANIM)
            animJson?.let { jsonArray ->
                for (i in 0 until jsonArray.length()) {
                    AnimInfo.readTemplateJson(
                        root,
                        jsonArray.optJSONObject(i)
                    )?.let { anim ->
                        mediaInfo.setAnim(anim.animType, anim)
                    }
                }
            }


            val skyJson = json.optJSONObject(KEY_SKY)
            skyJson?.let { skyInfo ->
                mediaInfo.skyInfo = SkyInfo.readTemplateJson(root, skyInfo)
            }

            return mediaInfo
        }
    }


    /**
     * Keyed by animation type. Cleared slots keep a null entry, so getAnimSize counts non-null
     * values instead of using the map size.
     */
    private val animList = mutableMapOf<AnimType, AnimInfo?>()

    fun getMediaObject() = scene?.allMedia?.get(0)

    var scene: Scene? = null

    /**
     * Assigning also replaces the scene background with the sky media, or passes null when the sky
     * is cleared; with no scene, only the field changes.
     */
    var skyInfo: SkyInfo? = null
        set(value) {
            field = value
            scene?.apply {
                setBackground(value?.getMedia())
            }
        }

    fun refresh() {
        getMediaObject()?.refresh()
    }

    fun setShowRectF(show: RectF) {
        getMediaObject()?.apply {
            this.showRectF = show
        }
    }


    /**
     * Registers each animation, then reapplies the background and every animation slot, so the
     * media object matches the state after registration.
     */
    fun registered() {
        animList.forEach {
            it.value?.registered()
        }
        scene?.setBackground(skyInfo?.getMedia())
        refreshAnim()
    }

    /**
     * The scene is assigned before the animations so that setAnim applies them to the copied
     * media. skyInfo is set last so its setter puts the copied sky on the copied scene.
     */
    fun onCopy(): MediaInfo {
        return MediaInfo().also {
            it.markName = markName
            it.markCover = markCover
            it.markCoverId = markCoverId
            it.scene = scene?.copy()
            animList.forEach { anim ->
                it.setAnim(anim.key, anim.value?.onCopy())
            }
            it.skyInfo = skyInfo?.onCopy()
        }
    }

    fun getAnimSize(): Int {
        return animList.count {
            it.value != null
        }
    }

    /**
     * Group animations exclude in and out animations: storing a group clears both in and out, and
     * storing in or out clears the group. Blending is switched on before the slots change.
     */
    fun setAnim(type: AnimType, animInfo: AnimInfo?) {
        getMediaObject()?.apply {
            isBlendEnabled = true
        }
        if (type == AnimType.TYPE_GROUP) {
            animList[AnimType.TYPE_IN] = null
            animList[AnimType.TYPE_OUT] = null
        } else {
            animList[AnimType.TYPE_GROUP] = null
        }
        animList[type] = animInfo
        refreshAnim()
    }

    // Animation slot 2 holds the out animation, slot 1 the in (or group) animation
    fun clearAnim() {
        refreshAnimInfo(2, null)
        refreshAnimInfo(1, null)
        refresh()
    }

    /**
     * With a group animation, slot 2 is emptied and the group is stretched to the scene duration
     * (0 without a scene) in slot 1.
     */
    fun refreshAnim() {
        animList[AnimType.TYPE_GROUP]?.let { groupAnim ->
            refreshAnimInfo(2, null)

            groupAnim.animDuration = scene?.duration ?: 0f
            refreshAnimInfo(1, groupAnim)
        } ?: kotlin.run {
            refreshAnimInfo(2, animList[AnimType.TYPE_OUT])
            refreshAnimInfo(1, animList[AnimType.TYPE_IN])
        }
        refresh()
    }

    fun getAnim(type: AnimType) = animList[type]

    /**
     * A missing animation, or one that setAnimation_2 rejects by returning null, resets the slot
     * to id 0 with duration 0.
     */
    private fun refreshAnimInfo(type: Int, animInfo: AnimInfo?) {
        getMediaObject()?.apply {
            if (animInfo == null || setAnimation_2(type, animInfo.animId, animInfo.animDuration) == null) {
                setAnimation_2(type, 0, 0f)
            }
        }
    }


    /**
     * Crop edges are divided back by the media size; for example, left 100 on width 1000 gives
     * 0.1. A JSONException turns the whole result into null.
     */
    override fun toTemplateJson(): JSONObject? {
        movePath?.let {
            val item = getMediaObject() ?: return null
            val json = JSONObject()
            try {
                //1.素材路径  2.裁剪框  3.显示框 4.动画
                json.put(KEY_PATH, it)

                val rect = RectF(
                    item.clipRectF.left / item.width,
                    item.clipRectF.top / item.height,
                    item.clipRectF.right / item.width,
                    item.clipRectF.bottom / item.height
                )
                json.put(KEY_CROP_RECT_F, SizeInfo(rect).toJson())
                json.put(KEY_SHOE_RECT_F, SizeInfo(item.showRectF).toJson())
                if (animList.isNotEmpty()) {
                    json.put(KEY_ANIM, JSONArray().also { array ->
                        animList.forEach { value ->
                            value.value?.apply {
                                toTemplateJson()?.let {
                                    array.put(it)
                                }
                            }
                        }
                    })
                }
                skyInfo?.toTemplateJson()?.let {
                    json.put(KEY_SKY, it)
                }
            } catch (e: JSONException) {
                return null
            }
            return json
        }
        return null
    }

    @Transient
    private var movePath: String? = null

    override fun moveFile(rootPath: String, subdirectory: String): Boolean {
        // A content URI is resolved to a file path when possible; otherwise the string itself is
        // used as the path.
        var status = getMediaObject()?.mediaPath?.let { mediaPath ->
            val file = if (UriUtils.isUri(mediaPath)) {
                val uri = Uri.parse(mediaPath)
                UriUtils.getAbsolutePath(FlowSdkInit.context, uri).let {
                    if (it != null) {
                        File(it)
                    } else {
                        File(mediaPath)
                    }
                }
            } else {
                File(mediaPath)
            }
            val fileName = file.name
            // The suffix keeps the dot and is lowercased, so IMG.HEIC gives .heic. With no dot,
            // the index clamps to 0 and the whole name becomes the suffix.
            val fileSuffix = fileName.substring(
                fileName.lastIndexOf(".").coerceAtLeast(0)
            ).lowercase(Locale.ROOT)
            if (file.exists()) {
                var targetPath = subdirectory
                val targetName: String
                // Compatible formats are decoded and saved again as a JPEG at quality 100; other
                // files are moved unchanged under the name's hash code plus their suffix.
                if (FlowUtils.isCompatible(fileSuffix)) {
                    targetName = "${fileName.hashCode()}.jpg"
                    BitmapUtils.saveBitmapToFile(
                        BitmapFactory.decodeFile(FlowPathUtils.getFilePath(file)),
                        100,
                        FlowPathUtils.getFilePath(rootPath, "$targetPath/$targetName")
                    )
                    true
                } else {
                    targetName = "${fileName.hashCode()}$fileSuffix"
                    TemplateHelper.moveFile(file, File(rootPath, "$targetPath/$targetName"))
                } .let {
                    // On success, movePath becomes subdirectory/name relative to rootPath, and
                    // toTemplateJson writes it as the path.
                    if (it) {
                        targetPath += "/$targetName"
                        movePath = targetPath
                    }
                    it
                }
            } else {
                false
            }
        } ?: false

        if(!status){
            return false
        }

        //动画文件夹
        if (animList.isNotEmpty()) {
            TemplateHelper.mkDir(rootPath, "Anim")
            animList.forEach {
                it.value?.let { anim->
                    status = anim.moveFile(rootPath, "Anim")
                    if(!status){
                        return false
                    }
                }
            }
        }

        // The sky file goes into the same subdirectory as the media; its result does not change
        // the returned value.
        skyInfo?.let {
            it.moveFile(rootPath, subdirectory)
        }
        return true
    }
}
