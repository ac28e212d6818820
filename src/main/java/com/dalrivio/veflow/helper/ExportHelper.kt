/*
 * Exports the current draft to a video or GIF file as a suspending call, and resolves to the
 * output path or fails with a CoroutineException carrying a user-facing message. onExport builds
 * the VideoConfig, picks the output path, loads the draft into a fresh VirtualVideo and starts the
 * export. ExportListener callbacks drive a loading dialog whose cancel button, through onCancel,
 * sets mCancelExport, which onExporting hands back to the exporter. exportEnd runs when export
 * finishes: it saves successful output to the gallery or deletes failed output, then resumes the
 * continuation.
 */
package com.dalrivio.veflow.helper

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.view.WindowManager

import com.lannovo.ui.dialog.LoadingDialog
import com.alvaza.VirtualVideo
import com.alvaza.base.lib.utils.FileUtils
import com.alvaza.listener.ExportListener
import com.alvaza.models.VideoConfig
import com.alvaza.models.Watermark
import com.dalrivio.common.bean.CoroutineException
import com.dalrivio.common.listener.PopupDialogListener
import com.dalrivio.common.ui.dialog.OptionsDialog
import com.dalrivio.common.utils.LoadingUtils
import com.dalrivio.engine.EngineManager
import com.dalrivio.engine.listener.OnEngineExtraListener
import com.dalrivio.veflow.R
import com.dalrivio.veflow.bean.ProjectDraft
import com.dalrivio.veflow.bean.config.ExportConfig
import com.dalrivio.veflow.bean.config.ExportType
import com.dalrivio.veflow.entry.FlowConfig
import com.dalrivio.veflow.entry.FlowSdkInit
import com.dalrivio.veflow.manager.DataManager
import com.dalrivio.veflow.utils.FlowUtils
import com.dalrivio.veflow.utils.UriUtils

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine

class ExportHelper(
    val activity: Activity,
    private val config: ExportConfig,
    private val draft: ProjectDraft
) :
    LoadingDialog.OnLoadingListener {
    /**
     * Output location of the export in progress, set at the start of each onExport. It may be a
     * plain file path or a content Uri string, and exportEnd handles the two differently.
     */
    private var mExportPath: String? = null
    private var mLoadingDialog: LoadingDialog? = null

    /**
     * Read once, at construction, from FlowSdkInit; it supplies the watermark settings.
     */
    private val mConfig: FlowConfig = FlowSdkInit.flowConfig

    /**
     * Set once the draft is loaded, then released and cleared in onExportEnd.
     */
    internal var mVirtualVideo: VirtualVideo? = null

    /**
     * Set only by confirming the cancel dialog; onExporting reports it back to the exporter.
     */
    internal var mCancelExport = false

    suspend fun onExport(): String =
        suspendCancellableCoroutine { cont ->
            val videoConfig = VideoConfig()
            videoConfig.setAspectRatio(config.smallestSide, draft.asp)
            // bitRate is scaled by 1,000,000, so a bitRate of 4 becomes 4,000,000.
            videoConfig.setVideoEncodingBitRate(
                (config.bitRate * 1000.toFloat() * 1000.toFloat()).toInt()
            )
            videoConfig.setVideoFrameRate(config.frameRate)
            videoConfig.setBackgroundColor(Color.BLACK)
            // GIF output turns off the hardware decoder and goes to the image directory; any other
            // type writes an MP4 to the video directory. The timestamp in each name keeps
            // successive exports apart.
            if (config.type === ExportType.GIF) {
                videoConfig.enableHWDecoder(false)
                val gifName = "GIF_" + System.currentTimeMillis() + ".gif"
                mExportPath =
                    FlowUtils.getImagePath(activity, gifName)
            } else {
                val videoName = "VIDEO_" + System.currentTimeMillis() + ".mp4"
                mExportPath =
                    FlowUtils.getVideoPath(activity, videoName)
            }
            // Cleared before each export so a cancel confirmed during an earlier export cannot
            // stop this one.
            mCancelExport = false
            val virtualVideo = VirtualVideo()
            // The draft's duration is overwritten with the export duration before loading, so the
            // loaded timeline uses the configured length.
            draft.duration = config.duration
            DataManager.loadShort(virtualVideo, draft)
            //水印
            if (config.watermark && mConfig.enabledWatermark && mConfig.watermarkPath != "") {
                val watermark = Watermark(mConfig.watermarkPath)
                watermark.gravity = mConfig.watermarkGravity
                watermark.xAdj = mConfig.watermarkAdjX
                watermark.yAdj = mConfig.watermarkAdjY
                virtualVideo.setWatermark(watermark)
            }
            mVirtualVideo = virtualVideo
            // Fails only when registerExtra finds no matting config and the draft also has
            // skyInfo; a draft without skyInfo is exported even without the config.
            if (!registerExtra(draft) && draft.mediaInfo.skyInfo != null) {
                cont.resumeWithException(
                    CoroutineException(activity.getString(R.string.flow_model_fail))
                )
            } else {
                if (mVirtualVideo != null) {
                    mVirtualVideo!!.export(activity, mExportPath, videoConfig,
                        object : ExportListener {
                            override fun onExportStart() {
                                showLoading(activity)
                                // The screen stays on for the whole export; onExportEnd clears the
                                // flag again.
                                activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                            }

                            override fun onExporting(current: Int, total: Int): Boolean {
                                if (mLoadingDialog != null) {
                                    // For example, current 50 of total 200 shows "25.00%".
                                    val progress = String.format(
                                        "%.2f%%",
                                        current * 100f / total
                                    )
                                    mLoadingDialog!!.message = progress
                                }
                                // Returns false once the user has confirmed cancellation in
                                // onCancel.
                                return !mCancelExport
                            }

                            override fun onExportEnd(
                                result: Int,
                                extra: Int,
                                info: String
                            ) {
                                // Releases the engine, closes the dialog and restores the window
                                // before resuming, so the caller continues with these already
                                // cleaned up.
                                if (mVirtualVideo != null) {
                                    mVirtualVideo!!.release()
                                }
                                mVirtualVideo = null
                                hideLoading()
                                activity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

                                exportEnd(cont, result)
                            }
                        })
                }
            }
        }

    private fun exportEnd(cont: CancellableContinuation<String>, result: Int) {
        // Any result at or above RESULT_SUCCESS counts as success.
        if (result >= VirtualVideo.RESULT_SUCCESS) {
            if (mExportPath != null) {
                // Only plain file paths are saved to the gallery; a content Uri is left as it is.
                if (!UriUtils.isUri(mExportPath!!)) {
                    if (config.type === ExportType.GIF) {
                        FlowUtils.savePhoto2Gallery(activity, mExportPath!!)
                    } else {
                        FlowUtils.saveVideo2Gallery(activity, mExportPath!!)
                    }
                }
                cont.resume(mExportPath!!)
            }
        } else {
            //错误
            if (mExportPath != null) {
                if (UriUtils.isUri(mExportPath!!)) {
                    activity.contentResolver.delete(
                        Uri.parse(mExportPath),
                        null,
                        null
                    )
                } else {
                    FileUtils.deleteAll(mExportPath)
                }
            }
            // The cancel result and -281 get their own messages; any other code is appended to the
            // generic failure message.
            if (result == VirtualVideo.WHAT_EXPORT_CANCEL) {
                cont.resumeWithException(
                    CoroutineException(activity.getString(R.string.flow_cancel_export))
                )
            } else if (result == -281) {
                cont.resumeWithException(
                    CoroutineException(activity.getString(R.string.flow_export_failed_no_free_space))
                )
            } else
                cont.resumeWithException(
                    CoroutineException(activity.getString(R.string.flow_export_failed) + " " + result)
                )
        }
    }

    /**
     * Releases any previous extra engine state, then starts extraMedia on the draft's media object
     * with matting config 1. Returns true whenever that config exists, even when there is no media
     * object, and false only when the config is missing.
     */
    private fun registerExtra(shortVideo: ProjectDraft): Boolean {
        EngineManager.releaseExtra()
        val config = EngineManager.getMattingConfig(1)

        if (config != null) {
            val mediaObject = shortVideo.mediaInfo.getMediaObject()
            if (mediaObject != null) {
                EngineManager.extraMedia(
                    mediaObject, shortVideo.mediaInfo.skyInfo != null, config,
                    object : OnEngineExtraListener {
                        override fun init() {
                        }

                        override fun onFail(code: Int, msg: String) {
                        }
                    })
            }
            return true
        }

        return false
    }

    private fun showLoading(context: Context) {
        // Skips creating a second dialog while one is already showing.
        if (mLoadingDialog != null && mLoadingDialog!!.isShowing) return
        // Passes this helper as the OnLoadingListener, so the dialog's cancel action arrives in
        // onCancel.
        mLoadingDialog = LoadingUtils.showLoading(
            context,
            context.getString(R.string.common_loading),
            false,
            false,
            this
        )
        mLoadingDialog?.showDialog()
    }

    private fun hideLoading() {
        mLoadingDialog?.close()
    }

    /**
     * Cancelling only asks for confirmation. mCancelExport is set only when the user confirms, and
     * the export stops on its next onExporting call.
     */
    override fun onCancel() {
        OptionsDialog.create(activity, activity.getString(R.string.flow_cancel_export),
            activity.getString(R.string.flow_cancel_export_prompt),
            true,
            true,
            object : PopupDialogListener {
                override fun onDialogSure() {
                    mCancelExport = true
                }

                override fun onDialogCancel() {
                }
            })
            .show()
    }
}
