/*
 * Uploads a list of draft backups to the cloud one at a time, and is bound to a lifecycle so that
 * ON_DESTROY cancels every coroutine it started. startUpload stores the list and calls uploadNext.
 * uploadNext takes the first waiting entry and has BackupDraftHelper pack it into a zip and a
 * cover file. upload then sends both files through the draft source, creating a cloud draft or
 * updating an existing one. onSuccess and onFailed clear the busy flag and call uploadNext again,
 * so the queue moves forward through these callbacks. Byte progress is posted to progressLiveData
 * while each request body is written.
 */
package com.dalrivio.veflow.helper

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.asFlow
import com.dalrivio.common.utils.NetWorkUtils
import com.dalrivio.common.utils.ToastUtils
import com.dalrivio.veflow.R
import com.dalrivio.veflow.bean.info.BackupInfo
import com.dalrivio.veflow.bean.type.UploadStatue
import com.dalrivio.veflow.entry.FlowSdkInit
import java.io.File
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okio.Buffer
import okio.BufferedSink
import okio.Okio

/**
 * 上传草稿帮助类
 */
class UploadDraftHelper(var context: Context) : LifecycleObserver {

    /**
     * Read once at construction, so later changes to FlowSdkInit.draftSource are not seen here.
     */
    private var mDraftSource = FlowSdkInit.draftSource
    private var mDataList: MutableList<BackupInfo>? = null
    /**
     * Parent of mUploadScope; cancelling it in onDestroy stops all uploads and persistence
     * launched from that scope.
     */
    private val mJob: CompletableJob = Job()
    /**
     * Busy flag that keeps uploads to one at a time; it is set inside the launched coroutine and
     * cleared by onSuccess, onFailed or the offline branch.
     */
    internal var mUploadIng = false
    /**
     * The scope has no dispatcher of its own, so a launch without one runs on Dispatchers.Default.
     */
    internal var mUploadScope = CoroutineScope(mJob)
    /**
     * A null value means no upload is active; a BackupInfo value carries its current byte
     * progress.
     */
    private val progressLiveData = MutableLiveData<BackupInfo>(null)
    val progress: MutableLiveData<BackupInfo> get() = progressLiveData

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        mJob.cancel()
    }

    fun startUpload(backupInfo: MutableList<BackupInfo>) {
        mDataList = backupInfo
        // judgment shows a network toast when the device is offline, so an offline start only
        // shows that message.
        if (!mUploadIng && backupInfo.isNotEmpty() && judgment()) {
            uploadNext()
        }
    }

    private fun uploadNext() {
        if (mUploadIng) return
        mDataList?.let { mList ->
            if (mList.isNotEmpty()) {
                // Only the first WAIT or FAIL_AGAIN entry is handled; the return below ends the
                // scan after it.
                for (info in mList) {
                    if (info.uploadStatue == UploadStatue.WAIT
                        || info.uploadStatue == UploadStatue.FAIL_AGAIN
                    ) {
                        // When offline, nothing is launched and the queue stays as it is until
                        // startUpload is called again.
                        if (!judgment()) {//没网
                            mUploadIng = false
                        } else { //开始上传
                            mUploadScope.launch(Dispatchers.IO) {
                                mUploadIng = true
                                // The success callback gets the zip and cover paths, and upload is
                                // launched because it is a suspend function.
                                BackupDraftHelper.backupDraft(info.draft, { zip, cover ->
                                    mUploadScope.launch {
                                        upload(info, File(zip), File(cover))
                                    }
                                }, {
                                    onFailed(info, it)
                                })
                            }
                        }
                        return
                    }
                }

                //没有可上传的数据
                mUploadScope.launch(Dispatchers.Main) {
                    ToastUtils.show(
                        context,
                        context.getString(R.string.flow_upload_failed_prompt)
                    )
                }
            } else { //没有可上传的数据
                mUploadScope.launch(Dispatchers.Main) {
                    ToastUtils.show(
                        context,
                        context.getString(R.string.flow_upload_completed)
                    )
                }
            }
        }
    }

    internal suspend fun upload(info: BackupInfo, zip: File, cover: File) {
        // If either packed file is missing, the entry goes straight to the failure path.
        if (!zip.exists() || !cover.exists()) {
            onFailed(info, "zip or cover is null")
            return
        }

        info.progress = 0//清空进度
        // For example, a 3000-byte zip and a 500-byte cover give 3500, the value progress reaches
        // once both bodies are written.
        info.totalSize = zip.length() + cover.length()//总大小
        info.uploadStatue = UploadStatue.UPLOAD
        progressLiveData.postValue(info)

        // The update path needs both the update flag and an existing cloudId; otherwise a new
        // cloud draft is created.
        if (info.update && info.draft.cloudId != null) {
            mDraftSource.updateCloudDraft(
                FlowSdkInit.flowConfig.uuid,
                info.draft.cloudId!!,
                0F,
                info.draft.name,
                createCustomRequestBody(zip, info),
                createCustomRequestBody(cover, info)
            ).asFlow().collect {
                if (it.isSuccess) {
                    onSuccess(info)
                } else {
                    // After more than three failures the cloudId is dropped, so the next attempt
                    // takes the create path.
                    if (info.failNum > 3) {
                        info.draft.cloudId = null
                    }
                    onFailed(info, it.toString())
                }
            }
        } else {
            mDraftSource.createCloudDraft(
                FlowSdkInit.flowConfig.uuid,
                0F,
                info.draft.name,
                createCustomRequestBody(zip, info),
                createCustomRequestBody(cover, info)
            ).asFlow().collect {
                if (it.isSuccess) {
                    // Keeps the returned id so that later uploads of this draft can use the update
                    // path.
                    it.getOrNull()?.let { cloudId ->
                        info.draft.cloudId = cloudId
                    }
                    onSuccess(info)
                } else {
                    onFailed(info, it.toString())
                }
            }
        }
    }

    private fun onSuccess(info: BackupInfo) {
        info.uploadStatue = UploadStatue.SUCCESS
        info.draft.cloudTime = System.currentTimeMillis()
        // Saves the draft locally in the background; the queue does not wait for this.
        mUploadScope.launch {
            mDraftSource.updateDraft(info.draft)
        }
        mDataList?.remove(info)
        mUploadIng = false
        progressLiveData.postValue(null)
        uploadNext()
    }

    internal fun onFailed(info: BackupInfo, msg: String) {
        // FAIL is not picked up by uploadNext, so this entry stays in the list but is not tried
        // again in this run.
        info.uploadStatue = UploadStatue.FAIL
        info.errorMsg = msg
        mUploadIng = false
        progressLiveData.postValue(null)
        uploadNext()
    }

    private fun judgment(): Boolean {
        if (!NetWorkUtils.isConnected(context)) {//没网
            ToastUtils.show(
                context,
                context.getString(R.string.common_check_network)
            )
            return false
        }
        return true
    }

    /**
     * Wraps a file so that each chunk written to the request adds to info.progress.
     */
    private fun createCustomRequestBody(file: File, info: BackupInfo): RequestBody {
        return object : RequestBody() {
            override fun contentType() = MultipartBody.FORM

            override fun contentLength() = file.length()

            override fun writeTo(sink: BufferedSink) {
                try {
                    val source = Okio.source(file)
                    val buffer = Buffer()
                    // Reads up to 2048 bytes at a time; a 5000-byte file gives chunks of 2048,
                    // 2048 and 904, then -1.
                    var readCount = source.read(buffer, 2048)
                    while (readCount != -1L) {
                        sink.write(buffer, readCount)
                        info.progress += readCount
                        progressLiveData.postValue(info)
                        readCount = source.read(buffer, 2048)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }
}
