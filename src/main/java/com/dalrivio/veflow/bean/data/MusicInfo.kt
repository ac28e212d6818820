/*
 * Holds one background music track picked from a network category, and saves it into a template or
 * loads it back. getMusic lazily builds the player's Music from localPath. moveFile copies the
 * audio file into the template folder and records the relative path in movePath. toTemplateJson
 * writes output only after that move has succeeded. readTemplateJson reverses the process,
 * rebuilding the Music and its volume, speed, fades and filter from the saved values.
 */
package com.dalrivio.veflow.bean.data

import android.net.Uri

import com.alvaza.Music
import com.alvaza.VirtualVideo
import com.alvaza.models.MusicFilterType
import com.dalrivio.veflow.bean.NetworkData
import com.dalrivio.veflow.bean.Sort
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

class MusicInfo(
    var sort: Sort,
    val networkData: NetworkData
) : BaseInfo() {
    /**
     * Set from the network file by the init block, but onCopy and readTemplateJson overwrite it
     * afterwards.
     */
    var localPath: String? = null
    var mMusicInfo: Music? = null

    /**
     * Set only by a successful moveFile. It is kept out of serialization, and while it is null
     * toTemplateJson returns null.
     */
    @Transient
    private var movePath: String? = null

    init {
        localPath = FlowPathUtils.getMusicPath(networkData.file)
        markName = networkData.name
    }

    /**
     * Creates the Music once and reuses it. Every call sets its timeline to 0..duration and turns
     * on repeat, so the track loops to fill the given length. It returns null if createMusic gives
     * none.
     */
    fun getMusic(duration: Float): Music? {
        if (null == mMusicInfo) {
            mMusicInfo = VirtualVideo.createMusic(localPath)
        }
        mMusicInfo?.run {
            setTimelineRange(0f, duration)
            setEnableRepeat(true)
        }
        return mMusicInfo
    }

    /**
     * The new instance shares sort and networkData with this one. Its localPath is reset to this
     * one's, and it gets its own Music from copy() when one exists.
     */
    fun onCopy(): MusicInfo {
        return MusicInfo(
            sort,
            networkData
        ).apply {
            markName = this@MusicInfo.markName
            markCover = this@MusicInfo.markCover
            markCoverId = this@MusicInfo.markCoverId

            localPath = this@MusicInfo.localPath
            mMusicInfo = this@MusicInfo.mMusicInfo?.copy()
        }
    }

    override fun moveFile(rootPath: String, subdirectory: String): Boolean {
        if (localPath != null) {
            val file: File?
            if (UriUtils.isUri(localPath!!)) {
                val uri = Uri.parse(localPath)
                val path = UriUtils.getAbsolutePath(FlowSdkInit.context, uri)
                file = if (path != null) {
                    File(path)
                } else {
                    File(localPath)
                }
            } else {
                file = File(localPath)
            }
            // Despite its name, this holds the file's name. Its hash code becomes the destination
            // file name.
            val hashCode = file.name
            // Takes the text from the last dot onward and lowercases it, so "Song.MP3" gives
            // ".mp3".
            val extension = hashCode.substring(
                min(
                    max(hashCode.lastIndexOf("."), 0), hashCode.length
                )
            ).lowercase(Locale.ROOT)
            if (file.exists()) {
                // The result is relative to rootPath, for example "music/" + "Song.MP3".hashCode()
                // + ".mp3" when subdirectory is "music". That relative form is what goes into the
                // template.
                val destFilePath =
                    subdirectory + "/" + hashCode.hashCode() + extension
                if (
                    TemplateHelper.moveFile(
                        file, File(
                            rootPath,
                            destFilePath
                        )
                    )
                ) {
                    movePath = destFilePath
                    return true
                }
            }
        }
        // Returns false when there is no path, the file is missing, or the move fails. In all
        // three cases movePath keeps its old value.
        return false
    }

    override fun toTemplateJson(): JSONObject? {
        return if (movePath != null) {
            JSONObject().let { json ->
                try {
                    json.put(KEY_FOLDER_PATH, movePath)
                    json.put(KEY_CATEGORY_ID, sort.id)
                    json.put(KEY_RESOURCE_ID, networkData.id)
                    // Without a Music, only the path and the two ids are written.
                    mMusicInfo?.run {
                        // Volume is stored as a fraction, so a mixFactor of 50 is written as 0.5.
                        json.put(KEY_VOLUME, mixFactor / 100f)
                        json.put(KEY_DENOISE_LEVEL, musicNsLevel)
                        json.put(KEY_SPEED, speed)
                        json.put(KEY_AUDIO_FILTER_TYPE, TemplateHelper.getAudioIndex(musicFilter))
                        json.put(KEY_PITCH, pitch)
                        json.put(KEY_HEAD_FADE_DURATION, fadeInTime)
                        json.put(KEY_END_FADE_DURATION, fadeOutTime)
                    }
                    json
                } catch (e: JSONException) {
                    null
                }
            }
        } else {
            null
        }
    }

    companion object {
        private const val KEY_FOLDER_PATH = "folderPath"
        private const val KEY_VOLUME = "volume"
        private const val KEY_DENOISE_LEVEL = "denoiseLevel"
        private const val KEY_SPEED = "speed"
        private const val KEY_HEAD_FADE_DURATION = "fadeInDuration"
        private const val KEY_END_FADE_DURATION = "fadeOutDuration"
        private const val KEY_AUDIO_FILTER_TYPE = "audioFilterType"
        private const val KEY_PITCH = "pitch"

        private const val KEY_CATEGORY_ID = "networkCategoryId"
        private const val KEY_RESOURCE_ID = "networkResourceId"

        @JvmStatic
        fun readTemplateJson(root: String, json: JSONObject): MusicInfo? {
            val folderPath = json.optString(KEY_FOLDER_PATH)
            val filePath = FlowPathUtils.getFilePath(root, folderPath)
            // Returns null when the saved path does not resolve to an existing file under root.
            return if (filePath != null && filePath.fileExists()) {

                val categoryId = json.optString(KEY_CATEGORY_ID)
                // The category is rebuilt from its id and the file name, and NetworkData gets an
                // empty first field plus the saved resource id.
                val sort = Sort(categoryId, File(filePath).name)

                val resourceId = json.optString(KEY_RESOURCE_ID)
                val networkData = NetworkData("", resourceId)
                MusicInfo(sort, networkData).apply {
                    // Overrides the path the init block derived from the empty network file, so
                    // getMusic loads the saved audio.
                    localPath = filePath
                    // The 10-second timeline set here is replaced whenever a caller later runs
                    // getMusic with the real duration.
                    val music = getMusic(10f)
                    music?.apply {
                        // This reverses the fraction, so 0.5 becomes 50. A missing volume gives
                        // NaN, and NaN.toInt() is 0.
                        mixFactor = (json.optDouble(KEY_VOLUME) * 100).toInt()
                        speed = json.optDouble(KEY_SPEED).toFloat()
                        musicNsLevel = json.optInt(KEY_DENOISE_LEVEL)
                        setFadeInOut(
                            json.optDouble(KEY_HEAD_FADE_DURATION).toFloat(),
                            json.optDouble(KEY_END_FADE_DURATION).toFloat()
                        )
                        setMusicFilter(
                            MusicFilterType.valueOf(TemplateHelper.getAudioFilterType(json.optInt(KEY_AUDIO_FILTER_TYPE))),
                            json.optDouble(KEY_PITCH).toFloat()
                        )
                    }
                }
            } else {
                null
            }
        }
    }
}
