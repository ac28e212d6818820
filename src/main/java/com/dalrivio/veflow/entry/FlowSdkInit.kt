/*
 * Acts as the single entry point of the module. `init` runs one-time setup of the common layer,
 * the Room database, `DraftSource`, the storage paths and the `AlvaZa` engine, and the other
 * members then rely on that setup. Because `context`, `dataBase` and `draftSource` are `lateinit`,
 * reading any member that uses them before `init` throws `UninitializedPropertyAccessException`.
 * Access to the contracts and the undone-draft marker goes through `appKeyIsInvalid`, which checks
 * the CPU, the init flag and the app key. Draft storage calls move to `Dispatchers.IO`, while
 * export moves to `Dispatchers.Main`.
 */
package com.dalrivio.veflow.entry

import android.app.Activity
import android.content.Context
import android.content.Intent

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.bumptech.glide.Glide
import com.alvaza.AlvaZa
import com.alvaza.base.lib.utils.FileUtils
import com.alvaza.recorder.api.RecorderCore
import com.dalrivio.common.CommonInit
import com.dalrivio.common.download.DownloadManager
import com.dalrivio.common.utils.ToastUtils
import com.dalrivio.engine.EngineManager
import com.dalrivio.veflow.R
import com.dalrivio.veflow.bean.ProjectDraft
import com.dalrivio.veflow.bean.config.ExportConfig
import com.dalrivio.veflow.db.AppDatabase
import com.dalrivio.veflow.db.entity.Draft
import com.dalrivio.veflow.helper.BackupDraftHelper
import com.dalrivio.veflow.helper.ExportHelper
import com.dalrivio.veflow.helper.MMkvHelper
import com.dalrivio.veflow.helper.SdkHelper
import com.dalrivio.veflow.manager.FlowerManager
import com.dalrivio.veflow.manager.RegisterManager
import com.dalrivio.veflow.manager.StyleManager
import com.dalrivio.veflow.manager.SubtitleManager
import com.dalrivio.veflow.utils.FlowPathUtils
import com.dalrivio.veflow.viewmodel.source.DraftSource

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object FlowSdkInit {

    /**
     * Guards `init`: once it is true, later `init` calls return at once, even with other keys.
     * Nothing in this object sets it back to false, including `onExitApp`.
     */
    private var isInitializer = false
    /**
     * Holds the application context set in `init`. The key check and its toasts read it.
     */
    lateinit var context: Context

    /**
     * Configuration used by the flow module
     */
    private var mConfiguration: FlowConfig = FlowConfig.Builder().get()
    /**
     * Passes straight through to `mConfiguration`. `getAllDraft` filters by its `uuid`, so
     * assigning a new config changes which drafts are listed.
     */
    var flowConfig: FlowConfig
        get() = mConfiguration
        set(value) {
            mConfiguration = value
        }

    /**
     *
     * @param context Current application context
     * @param appKey SDK authorization application key string
     * @param appSecret SDK authorization application secret string
     * @param licenseKey SDK license key
     * @param callBack SDK Initialization callback
     */
    fun init(
        context: Context,
        appKey: String = "",
        appSecret: String = "",
        licenseKey: String = "",
        callBack: FlowSdkCustomizeCallBack? = null
    ) {
        if (isInitializer) return
        // The flag is set before any setup step runs, so a second `init` call skips the whole
        // body.
        isInitializer = true
        // Keeping the application context rather than the caller's context stops this long-lived
        // object from holding an `Activity`.
        this.context = context.applicationContext
        this.APP_KEY = appKey
        this.APP_SECRET = appSecret
        CommonInit.initialize(context)
        //初始化DB
        dataBase = AppDatabase.getDatabase(this.context)
        // Must follow the database assignment, because `DraftSource` is built from the database
        // just opened.
        draftSource = DraftSource(dataBase)
        // Paths are set up before AlvaZa.initialize because its root path comes from
        // FlowPathUtils.
        FlowPathUtils.initialize(this.context)
        AlvaZa.initialize(this.context, FlowPathUtils.rootPath, appKey, appSecret, licenseKey, false, false)
        AlvaZa.setMediaPlaceHolderPath("asset://placeholder.png")
        SdkHelper.initCallBack(callBack)
    }

    val version: String
        get() = "${AlvaZa.getVersionCode()}"

    /**
     * 释放资源
     */
    fun onExitApp(context: Context) {
        //录制结束
        RecorderCore.onDestory()
        AlvaZa.recycle(false)
        Glide.get(context).clearMemory()
        //各Manager销毁
        RegisterManager.release()
        FlowerManager.release()
        RegisterManager.release()
        StyleManager.release()
        SubtitleManager.release()
        //下载管理销毁
        DownloadManager.closeAll()
        //引擎管理销毁
        EngineManager.release()
    }

    var APP_KEY = ""
    var APP_SECRET = ""
    lateinit var dataBase: AppDatabase
    lateinit var draftSource: DraftSource
    /**
     * When the check passes, each of the three contract getters returns a new instance on every
     * call. Otherwise they return null after any toast the check shows.
     */
    fun getDraftIdContracts(): FlowIDContracts? {
        return if (!appKeyIsInvalid()) null
        else FlowIDContracts()
    }

    fun getDraftPathContracts(): FlowPathContracts? {
        return if (!appKeyIsInvalid()) null
        else FlowPathContracts()
    }

    fun getHomeContracts(): FlowHomeContracts? {
        return if (!appKeyIsInvalid()) null
        else FlowHomeContracts()
    }

    /**
     * Despite the name, this returns true only when the key passes AlvaZa.checkAppKey, so callers
     * treat true as "may proceed"; an unsupported CPU or a missing init shows a toast and returns
     * false.
     */
    private fun appKeyIsInvalid(): Boolean {
        if (!AlvaZa.isSupportCPUArch()) {
            ToastUtils.show(
                context,
                context.getString(R.string.flow_not_support_cup_arch)
            )
            return false
        }
        if (!isInitializer) {
            ToastUtils.show(context, "Sdk not initialized!")
            return false
        }
        return AlvaZa.checkAppKey(context)
    }

    /**
     * 接着上次编辑继续导出的广播
     * Broadcast for continuing to export from last time
     * @param context
     */
    fun onContinueExport(
        context: Context,
        withWatermark: Boolean = true,
        side: Int = 0,
    ) {
        // Sent only through `LocalBroadcastManager`, so only receivers registered for
        // `"action_export"` in this process see it. With the defaults, the extras carry watermark
        // true and min side 0.
        Intent("action_export").let {
            it.putExtra("param_export_watermark", withWatermark)
            it.putExtra("param_export_min_side", side)
            LocalBroadcastManager.getInstance(context).sendBroadcast(it)
        }
    }

    suspend fun exportDraft(
        activity: Activity,
        info: Draft,
        watermark: Boolean = true,
        callBack: FlowSdkExportCallBack? = null
    ) {
        // Rebuilds the project from the stored row and restores its registered data on the
        // caller's thread. An exception here is outside the try below and reaches the caller.
        val draft = ProjectDraft(info)
        draft.recoverDraftJson()
        draft.restoreRegistered()
        val exportConfig = ExportConfig().apply {
            this.watermark = watermark
        }
        // The export shows its progress dialog, so it runs on the main thread whatever thread calls.
        withContext(Dispatchers.Main) {
            // Any exception from building the helper or from `onExport` goes to `onFail` as its
            // `toString()`. With a null callback, both the result and the error are dropped.
            try {
                val helper = ExportHelper(activity, exportConfig, draft)
                callBack?.onSuccess(helper.onExport())
            } catch (e: Exception) {
                callBack?.onFail(e.toString())
            }
        }
    }

    /**
     * Returns -1L when the check fails. Otherwise it returns whatever `MMkvHelper` stored.
     */
    fun undoneDraft() = if (appKeyIsInvalid()) MMkvHelper.undoneDraft() else -1L
    fun cancelUndoneDraft() {
        if (appKeyIsInvalid())
            MMkvHelper.endDraft()
    }

    /**
     * No dispatcher switch is made here, so this runs on the calling thread.
     */
    fun getAllDraft() = draftSource.getAllDraft(mConfiguration.uuid)
    suspend fun deleteDraft(info: Draft): Unit = withContext(Dispatchers.IO) {
        // The row is removed before the files. If `deleteAll` throws, the row is already gone, but
        // the folder under `localpath` remains.
        draftSource.deleteDraft(info)
        FileUtils.deleteAll(info.localpath)
    }

    suspend fun insertDraft(info: Draft) = withContext(Dispatchers.IO) {
        draftSource.insertDraft(info)
    }

    suspend fun updateDraft(info: Draft): Unit = withContext(Dispatchers.IO) {
        draftSource.updateDraft(info)
    }

    suspend fun draftParsing(
        title: String,
        updateTime: Long,
        zipPath: String,
        ubid: String,
        successCallback: (Long) -> Unit,
        failedCallback: (String) -> Unit
    ) {
        val path = FlowPathUtils.getTemplatePath(title, updateTime)
        // A null template path never reaches the helper. The failure callback gets a fixed message
        // instead.
        if (path != null) {
            BackupDraftHelper.draftParsing(
                zipPath, path, ubid, successCallback, failedCallback
            )
        } else {
            failedCallback("error unknown ")
        }
    }

    suspend fun backupDraft(
        info: Draft,
        successCallback: (String, String) -> Unit,
        failedCallback: (String) -> Unit
    ) {
        // Passes the draft and both callbacks unchanged to `BackupDraftHelper`.
        BackupDraftHelper.backupDraft(
            info,
            successCallback,
            failedCallback
        )
    }

    /**
     * 获取当前缓存文件夹大小 Get the current cache folder size
     * @return 缓存文件大小 Cache file size
     */
    fun getCacheSize(): Float {
        return FlowPathUtils.getCacheSize()
    }

    /**
     * 清空缓存
     */
    fun clearCache() {
        FlowPathUtils.clearCache()
    }


}
