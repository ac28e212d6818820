/*
 * Restores a saved ProjectDraft onto a VirtualVideo and its view, and converts between stored
 * integer indexes and library enum values for effects, audio filters, mosaics and flow-path modes.
 * firstRestore re-attaches subtitles and animations, rebuilds the track mask bitmap on disk and
 * hands the draft to DataManager. The lookup tables are filled the first time a lookup runs and
 * are then shared for the object's lifetime. moveFile, mkDir and getConfigPath handle the file
 * side of loading a template directory.
 */
package com.dalrivio.veflow.helper

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import com.alvaza.VirtualVideo
import com.alvaza.VirtualVideoView
import com.alvaza.base.lib.utils.BitmapUtils
import com.alvaza.base.lib.utils.FileUtils
import com.alvaza.models.DewatermarkObject
import com.alvaza.models.EffectType
import com.alvaza.models.MusicFilterType
import com.dalrivio.common.utils.CommonUtils
import com.dalrivio.veflow.bean.ProjectDraft
import com.dalrivio.veflow.manager.DataManager
import com.dalrivio.veflow.utils.FlowPathUtils
import com.dalrivio.veflow.utils.FlowUtils
import com.dalrivio.veflow.widget.flowpath.DrawFixedTrack
import com.dalrivio.veflow.widget.flowpath.DrawRailingTrack
import com.dalrivio.veflow.widget.flowpath.FlowPathView
import java.io.File

object TemplateHelper {
    const val DIR_STICKER = "Sticker"
    const val DIR_SUBTITLE = "Subtitle"
    const val DIR_MUSIC = "Music"
    const val DIR_MEDIA = "Media"
    const val DIR_ANIM = "Anim"
    const val DIR_EFFECT = "Effect"
    const val DIR_MASK = "Mask"
    const val DIR_FILTER = "Filter"

    /**
     * Index-to-value tables for effects, audio filters and mosaics; each is empty until the first
     * lookup that uses it fills it.
     */
    private val sEffectType = HashMap<Int, EffectType>()
    private val sAudioFilterType = HashMap<Int, Int>()
    private val sMosaicsType = HashMap<Int, DewatermarkObject.Type>()

    /**
     * Expects the draft to have just been loaded; it binds captions to the given video and view
     * and regenerates the mask file from draft.trackInfo.
     */
    fun firstRestore(draft: ProjectDraft, video: VirtualVideo, videoView: VirtualVideoView) {
        draft.mediaInfo.refreshAnim()
        for (stickerInfo in draft.stickerList) {
            stickerInfo.refreshAnim()
        }

        for (info in draft.subtitleList) {
            info.captionExtObject.setVirtualVideo(video, videoView)
            // Subtitles refresh only when fontSize is true; the templates loop below also
            // refreshes in the false case, with the opposite flags.
            if (info.fontSize) {
                info.registeredCaption()
                info.captionExtObject.refresh(false, true)
            }
            info.refreshAnim()
        }
        for (subtitleTemplateInfo in draft.subtitleTemplateList) {
            subtitleTemplateInfo.captionExtObject.setVirtualVideo(video, videoView)
            if (subtitleTemplateInfo.fontSize) {
                subtitleTemplateInfo.registeredCaption()
                subtitleTemplateInfo.captionExtObject.refresh(false, true)
            } else {
                subtitleTemplateInfo.captionExtObject.refresh(true, false)
            }
        }
        // The mask is only rebuilt when the draft has at least one track; otherwise the liquify
        // info is left as it is.
        if (draft.trackInfo.size > 0) {
            //轨道蒙版
            val filterLiquifyInfo = draft.filterLiquifyInfo
            var width = 640
            var height: Int
            // The longer side is fixed at 640. asp 16/9 gives 640x360, asp 0.5 gives 320x640, and
            // asp exactly 1 takes the else branch, giving 640x640.
            height = if (draft.asp > 1) {
                (640 / draft.asp).toInt()
            } else {
                width = (640 * draft.asp).toInt()
                640
            }
            filterLiquifyInfo.init(width, height)
            // The random id gives each restore a new file name, so deleting the previous mask
            // below never removes the file just written.
            val maskImagePath = FlowPathUtils.getLiquifyMaskPath("mask_" + draft.draft.id + "_" + CommonUtils.getRandomId() + ".png")
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            canvas.drawColor(Color.BLACK)
            // Tracks that are neither fixed nor railing draw into this layer; restoreToCount
            // merges it, and fixed tracks are drawn afterwards so they lie on top.
            val count = canvas.saveLayer(0f, 0f, width.toFloat(), height.toFloat(),
                null, Canvas.ALL_SAVE_FLAG)
            val fixedList = ArrayList<DrawFixedTrack>()
            for (track in draft.trackInfo) {
                val drawTrack = track.getDrawTrack(
                    width.toFloat(),
                    height.toFloat()
                )
                if (drawTrack != null) {
                    if (drawTrack is DrawFixedTrack) {
                        //固定轨道最后绘制
                        fixedList.add(drawTrack)
                    } else if (drawTrack is DrawRailingTrack) {
                        // Railing tracks add nothing to the bitmap; their railing at scale 1f goes
                        // to the liquify object instead.
                        val rail = drawTrack.getRailing(
                            1f
                        )
                        if (rail != null) {
                            filterLiquifyInfo.liquify?.appendRailing(rail)
                        }
                    } else {
                        drawTrack.drawMask(canvas)
                    }
                    // Every non-null track is started on the liquify object, whatever its kind.
                    filterLiquifyInfo.liquify?.let { liquify ->
                        drawTrack.startTrack(liquify, 1f)
                    }
                }
            }
            canvas.restoreToCount(count)
            for (info in fixedList) {
                info.drawMask(canvas)
            }
            // Both the scaled copy and the source are recycled once the file is written, so
            // neither may be used after this block.
            val b = FlowUtils.scaleBitmap(bitmap, width, height)
            BitmapUtils.saveBitmapToFile(b, true, 100, maskImagePath)
            b.recycle()
            bitmap.recycle()
            // Deletes the mask file referenced before this restore, then points the liquify object
            // at the new one.
            filterLiquifyInfo.liquify?.maskImagePath?.let { FileUtils.deleteAll(it) }
            filterLiquifyInfo.liquify?.maskImagePath = maskImagePath
            DataManager.uploadEffect(video, videoView, draft)
        }
        draft.collageList.forEach {
            it.maskInfo = it.maskInfo
        }
    }

    /**
     * 复制文件
     *
     * @param fileOld 源文件
     * @param fileNew 目标文件
     * @return 是否成功
     */
    fun moveFile(fileOld: File, fileNew: File): Boolean {
        //当前文件是否存在
        var isSuccess = true
        // Returns false if the source does not exist or if the copy reports onError; the source is
        // never deleted despite the method name.
        if (fileOld.exists()) {
            if (fileOld.isDirectory) {
                // A directory target is created first, then the folder contents are copied into
                // it.
                FlowPathUtils.checkPath(fileNew, true)
                FileUtils.syncCopyFolder(fileOld, fileNew, object : FileUtils.IExport2 {
                    override fun onError() {
                        isSuccess = false
                    }

                    override fun onProgress(progress: Int, max: Int): Boolean {
                        return false
                    }
                })
            } else {
                FileUtils.syncCopyFile(fileOld, fileNew, object : FileUtils.IExport2 {
                    override fun onError() {
                        isSuccess = false
                    }

                    override fun onProgress(progress: Int, max: Int): Boolean {
                        return false
                    }
                })
            }
        } else {
            isSuccess = false
        }
        return isSuccess
    }

    fun mkDir(localPath: String, dir: String) {
        val local = File(localPath, dir)
        FlowPathUtils.checkPath(local, true)
    }

    /**
     * Returns dir itself when it holds config.json directly, otherwise the first immediate
     * subdirectory that does, in the order listFiles returns them. Returns null when none matches
     * or when dir cannot be listed.
     */
    fun getConfigPath(dir: String): String? {
        var draft: String? = null
        if (FileUtils.isExist(FlowPathUtils.getFilePath(dir, "config.json"))) {
            draft = dir
        } else {
            val file = File(dir).listFiles()
            if (file != null) {
                for (f in file) {
                    if (f.isDirectory) {
                        val configFile = File(f, "config.json")
                        if (FileUtils.isExist(FlowPathUtils.getFilePath(configFile))) {
                            draft = FlowPathUtils.getFilePath(f)
                            break
                        }
                    }
                }
            }
        }
        return draft
    }

    /**
     * Reverse lookup over the effect table. A null or unmapped type gives 0, the index of
     * EffectType.NONE, so the result is always a valid index.
     */
    fun getEffectIndex(type: EffectType?): Int {
        type?.let {
            if (sEffectType.isEmpty()) {
                sEffectType[0] = EffectType.NONE
                sEffectType[1] = EffectType.TREMBLE
                sEffectType[2] = EffectType.AWAKENE
                sEffectType[3] = EffectType.GAUSSIAN_BLUR
                sEffectType[4] = EffectType.HEARTBEAT
                sEffectType[5] = EffectType.SPOTLIGHT
                sEffectType[6] = EffectType.SLOW
                sEffectType[7] = EffectType.REPEAT
                sEffectType[8] = EffectType.REVERSE
            }
            for ((key, value) in sEffectType) {
                if (value == type) {
                    return key
                }
            }
        }
        return 0
    }

    /**
     * Any index outside 0..8 falls back to EffectType.NONE, matching what getEffectIndex returns
     * for unknown types.
     */
    fun getEffectType(index: Int): EffectType? {
        if (sEffectType.isEmpty()) {
            sEffectType[0] = EffectType.NONE
            sEffectType[1] = EffectType.TREMBLE
            sEffectType[2] = EffectType.AWAKENE
            sEffectType[3] = EffectType.GAUSSIAN_BLUR
            sEffectType[4] = EffectType.HEARTBEAT
            sEffectType[5] = EffectType.SPOTLIGHT
            sEffectType[6] = EffectType.SLOW
            sEffectType[7] = EffectType.REPEAT
            sEffectType[8] = EffectType.REVERSE
        }
        for ((key, value) in sEffectType) {
            if (key == index) {
                return value
            }
        }
        return EffectType.NONE
    }

    /**
     * The table maps stored indexes to MusicFilterType ordinals; key 0 and key 5 are absent. A
     * null or unmapped type gives 0, for example MUSIC_FILTER_KTV gives 10.
     */
    fun getAudioIndex(musicFilterType: MusicFilterType?): Int {
        musicFilterType?.let {
            if (sAudioFilterType.isEmpty()) {
                sAudioFilterType[1] = MusicFilterType.MUSIC_FILTER_BOY.ordinal
                sAudioFilterType[2] = MusicFilterType.MUSIC_FILTER_GIRL.ordinal
                sAudioFilterType[3] = MusicFilterType.MUSIC_FILTER_MONSTER.ordinal
                sAudioFilterType[4] = MusicFilterType.MUSIC_FILTER_CARTOON.ordinal
                sAudioFilterType[6] = MusicFilterType.MUSIC_FILTER_ECHO.ordinal
                sAudioFilterType[7] = MusicFilterType.MUSIC_FILTER_REVERB.ordinal
                sAudioFilterType[8] = MusicFilterType.MUSIC_FILTER_ROOM.ordinal
                sAudioFilterType[9] = MusicFilterType.MUSIC_FILTER_DANCE.ordinal
                sAudioFilterType[10] = MusicFilterType.MUSIC_FILTER_KTV.ordinal
                sAudioFilterType[11] = MusicFilterType.MUSIC_FILTER_FACTORY.ordinal
                sAudioFilterType[12] = MusicFilterType.MUSIC_FILTER_ARENA.ordinal
                sAudioFilterType[13] = MusicFilterType.MUSIC_FILTER_ELECTRI.ordinal
                sAudioFilterType[14] = MusicFilterType.MUSIC_FILTER_CUSTOM.ordinal
            }
            val ordinal = musicFilterType.ordinal
            for ((key, value) in sAudioFilterType) {
                if (value == ordinal) {
                    return key
                }
            }
        }
        return 0
    }

    /**
     * Returns the ordinal stored for the index, or 0 for any index not in the table, including 0
     * and 5.
     */
    fun getAudioFilterType(index: Int): Int {
        if (sAudioFilterType.isEmpty()) {
            sAudioFilterType[1] = MusicFilterType.MUSIC_FILTER_BOY.ordinal
            sAudioFilterType[2] = MusicFilterType.MUSIC_FILTER_GIRL.ordinal
            sAudioFilterType[3] = MusicFilterType.MUSIC_FILTER_MONSTER.ordinal
            sAudioFilterType[4] = MusicFilterType.MUSIC_FILTER_CARTOON.ordinal
            sAudioFilterType[6] = MusicFilterType.MUSIC_FILTER_ECHO.ordinal
            sAudioFilterType[7] = MusicFilterType.MUSIC_FILTER_REVERB.ordinal
            sAudioFilterType[8] = MusicFilterType.MUSIC_FILTER_ROOM.ordinal
            sAudioFilterType[9] = MusicFilterType.MUSIC_FILTER_DANCE.ordinal
            sAudioFilterType[10] = MusicFilterType.MUSIC_FILTER_KTV.ordinal
            sAudioFilterType[11] = MusicFilterType.MUSIC_FILTER_FACTORY.ordinal
            sAudioFilterType[12] = MusicFilterType.MUSIC_FILTER_ARENA.ordinal
            sAudioFilterType[13] = MusicFilterType.MUSIC_FILTER_ELECTRI.ordinal
            sAudioFilterType[14] = MusicFilterType.MUSIC_FILTER_CUSTOM.ordinal
        }
        for ((key, value) in sAudioFilterType) {
            if (key == index) {
                return value
            }
        }
        return 0
    }

    /**
     * Unmapped types give 0, the mosaic index.
     */
    fun getMosaicsIndex(type: DewatermarkObject.Type): Int {
        if (sMosaicsType.isEmpty()) {
            sMosaicsType[0] = DewatermarkObject.Type.mosaic
            sMosaicsType[1] = DewatermarkObject.Type.blur
            sMosaicsType[2] = DewatermarkObject.Type.watermark
        }
        for ((key, value) in sMosaicsType) {
            if (value == type) {
                return key
            }
        }
        return 0
    }

    /**
     * Uses the same pairs as the table in getMosaicsIndex, but as a fixed when, so it works before
     * that table is filled; any other index gives mosaic.
     */
    fun getMosaicsType(index: Int): DewatermarkObject.Type {
        return when (index) {
            1 -> DewatermarkObject.Type.blur
            2 -> DewatermarkObject.Type.watermark
            else -> DewatermarkObject.Type.mosaic
        }
    }

    /**
     * Collapses modes to track types: SPORTS gives 0, RAILING gives 1, FIXED, FREEZE and THAW give
     * 2, and DEFAULT and ERASE give -1.
     */
    fun getTrack2Flow(mode: FlowPathView.FlowMode): Int {
        var type = -1
        when (mode) {
            FlowPathView.FlowMode.DEFAULT, FlowPathView.FlowMode.ERASE -> {
            }
            FlowPathView.FlowMode.SPORTS -> {
                type = 0
            }
            FlowPathView.FlowMode.RAILING -> {
                type = 1
            }
            FlowPathView.FlowMode.FIXED, FlowPathView.FlowMode.FREEZE, FlowPathView.FlowMode.THAW -> {
                type = 2
            }
        }
        return type
    }

    /**
     * Not an exact inverse of getTrack2Flow. ERASE maps to -1 and back to DEFAULT, FIXED comes
     * back as FREEZE, and erase picks ERASE for 0 and THAW for 2 but does not affect 1.
     */
    fun getFlow2Track(type: Int, erase: Boolean = false): FlowPathView.FlowMode {
        when (type) {
            0 -> {
                return if (erase) {
                    FlowPathView.FlowMode.ERASE
                } else {
                    FlowPathView.FlowMode.SPORTS
                }
            }
            1 -> {
                return FlowPathView.FlowMode.RAILING
            }
            2 -> {
                return if (erase) {
                    FlowPathView.FlowMode.THAW
                } else {
                    FlowPathView.FlowMode.FREEZE
                }
            }
        }
        return FlowPathView.FlowMode.DEFAULT
    }
}
