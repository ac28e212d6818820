/*
 * Packs a stored draft into a zip archive for backup, and restores a draft from such an archive.
 * backupDraft loads the draft's JSON and filters its music list. It re-exports each remaining
 * track to a new audio file, then saves the template, zips it and reports through
 * OnPackZipListener to the caller's lambdas. draftParsing clears the target folder and unzips into
 * it. It then rewrites the draft's author, cloud id and timestamps, saves the JSON, inserts the
 * draft and reports on the main dispatcher.
 */
package com.dalrivio.veflow.helper

import android.text.TextUtils
import com.alvaza.CoreHelper
import com.alvaza.VirtualVideo
import com.alvaza.base.lib.utils.FileUtils
import com.alvaza.exception.InvalidArgumentException
import com.alvaza.listener.ExportListener
import com.alvaza.models.VideoConfig
import com.dalrivio.veflow.bean.ProjectDraft
import com.dalrivio.veflow.bean.data.MusicInfo
import com.dalrivio.veflow.db.entity.Draft
import com.dalrivio.veflow.entry.FlowSdkInit
import com.dalrivio.veflow.utils.FlowPathUtils
import java.io.IOException
import java.util.Locale
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

object BackupDraftHelper {

    const val COVER = "cover.jpg"

    const val ZIP_NAME = "file.zip"

    suspend fun backupDraft(
        info: Draft,
        successCallback: (zipPath: String, coverPath: String) -> Unit,
        failedCallback: (info: String) -> Unit,
    ) {
        val draft = ProjectDraft(info)
        draft.recoverDraftJson()
        // A null template path ends the backup without calling either callback.
        val zipPath = FlowPathUtils.getTemplatePath(draft.draft.name, draft.draft.updateTime) ?: return
        val array = ArrayList<MusicInfo>()
        //删除视频音频
        for (music in draft.musicList) {
            val type = CoreHelper.getMimeType(music.localPath)
            // A track is skipped only when its MIME type contains "audio" and the draft name
            // contains "mp4" ignoring case. For example, with the name "Trip.MP4", audio tracks
            // are skipped. Skipped tracks stay in draft.musicList but keep their original
            // localPath.
            if (!TextUtils.isEmpty(type) && type.contains("audio") && !TextUtils.isEmpty(info.name) && info.name.lowercase(Locale.ROOT).contains("mp4")) {
                continue
            }
            array.add(music)
        }
        // This finishes before packZip runs, so the saved template sees the updated localPath
        // values. The list holds the same MusicInfo objects as the draft.
        convertMusic(array)

        val listener = object : OnPackZipListener {
            override fun onSuccess(zipPath: String, coverPath: String) {
                successCallback(zipPath, coverPath)
            }

            override fun onFailed(msg: String) {
                failedCallback(msg)
            }

        }
        packZip(draft, zipPath, listener)

    }

    /**
     * The flow emits tracks one at a time, and map runs exportMusic on IO for each. Each export
     * completes before the next starts, and toList gathers the results. Every result is true, so
     * the list carries no failure information.
     */
    private suspend fun convertMusic(list: MutableList<MusicInfo>): List<Boolean> {
        return withContext(Dispatchers.Default) {
            val musicFlow = flow {
                for (musicInfo in list) {
                    emit(musicInfo)
                }
            }.map {
                exportMusic(it)
            }.flowOn(Dispatchers.IO)
            musicFlow.toList()
        }
    }

    /**
     * Suspends until the export listener reports its end. On success, localPath is replaced with
     * the exported file's path; on failure it keeps the old value. An InvalidArgumentException
     * from addMusic resumes at once with no export.
     */
    private suspend fun exportMusic(musicInfo: MusicInfo) =
        suspendCancellableCoroutine<Boolean> { continuation ->
            val vvVideo = VirtualVideo()
            try {
                vvVideo.addMusic(musicInfo.getMusic(0f))
            } catch (e: InvalidArgumentException) {
                continuation.resume(true)
                return@suspendCancellableCoroutine
            }
            val localPath = musicInfo.localPath
            val path = FlowPathUtils.getMusicPath(localPath!!)
            val config = VideoConfig()
            config.setAudioEncodingParameters(
                2,
                44100,
                128000
            )
            vvVideo.export(
                FlowSdkInit.context,
                path,
                config,
                object : ExportListener {
                    override fun onExportStart() {

                    }

                    override fun onExporting(progress: Int, max: Int): Boolean {
                        return true
                    }

                    override fun onExportEnd(
                        result: Int,
                        extra: Int,
                        errorType: String?
                    ) {
                        // Releases the VirtualVideo on every end result, successful or not, before
                        // the coroutine resumes.
                        vvVideo.release()
                        if (result >= VirtualVideo.RESULT_SUCCESS) {
                            musicInfo.localPath = path
                        }
                        continuation.resume(true)
                    }

                })

        }


    /**
     * saveTemplate returns an error message, or null on success. Only success leads to zipping.
     */
    private suspend fun packZip(
        draft: ProjectDraft,
        templatePath: String,
        listener: OnPackZipListener
    ) {
        val err = draft.saveTemplate(templatePath)
        if (err != null) {
            listener.onFailed(err)
        } else {
            try {
                // For example, if getDownPath returns "/d/x", the archive is written to
                // "/d/x.zip".
                val zipPath = FlowPathUtils.getDownPath(templatePath) + ".zip"
                val coverPath = FlowPathUtils.getFilePath(templatePath, COVER)
                FileUtils.zip(
                    templatePath,
                    zipPath,
                    ".nomedia",
                    ZIP_NAME,
                    COVER
                )
                // A missing cover discards both the archive and the template folder. An
                // IOException during zipping removes only the template folder.
                if (coverPath != null) {
                    listener.onSuccess(zipPath, coverPath)
                } else {
                    FileUtils.deleteAll(zipPath)
                    FileUtils.deleteAll(templatePath)
                    listener.onFailed("cover.jpg is null")
                }
            } catch (e: IOException) {
                FileUtils.deleteAll(templatePath)
                listener.onFailed("zip failed")
            }
        }
    }

    suspend fun draftParsing(
        zipPath: String,
        draftPath: String,
        ubid: String,
        successCallback: (id: Long) -> Unit,
        failedCallback: (info: String) -> Unit,
    ) {

        // Wiping draftPath first keeps files from an earlier restore from mixing with the new
        // archive.
        FileUtils.deleteAll(draftPath)
        try {
            FileUtils.unzip(zipPath, draftPath)
        } catch (e: IOException) {
            // Unlike the later failures, this callback runs on the caller's current dispatcher,
            // not Main.
            failedCallback(e.toString())
            return
        }
        try {
            val draft = ProjectDraft.recoverDraftJson(draftPath)
            draft.draft.author = FlowSdkInit.flowConfig.uuid
            draft.draft.cloudId = ubid
            // Both timestamps come from separate clock reads, so they can differ by a few
            // milliseconds.
            draft.draft.updateTime = System.currentTimeMillis()
            draft.draft.cloudTime = System.currentTimeMillis()
            draft.saveDraftJson()
            val insertDraft = FlowSdkInit.insertDraft(draft.draft)
            withContext(Dispatchers.Main) {
                // Only a positive value from insertDraft counts as success and is passed on as the
                // id.
                if (insertDraft > 0) {
                    successCallback(insertDraft)
                } else {
                    failedCallback("insert failed")
                }
            }
        } catch (e: Exception) {
            withContext(Dispatchers.Main) {
                // Prefers the exception message and falls back to toString when the message is
                // null.
                if (e.message != null) {
                    failedCallback(e.message!!)
                } else {
                    failedCallback(e.toString())
                }
            }
        }
    }

    /**
     * Connects packZip to backupDraft's lambdas. packZip calls onFailed with a short message on
     * save, cover or zip failure, and onSuccess otherwise.
     */
    interface OnPackZipListener {
        fun onSuccess(zipPath: String, coverPath: String)
        fun onFailed(msg: String)
    }
}
