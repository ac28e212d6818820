/*
 * Gates video export for flow activities: export either calls the subclass's exportVideo at once
 * or, when the vipFunction flag is on, hands off to SdkHelper.onExport and waits for a local
 * ACTION_EXPORT broadcast carrying watermark and minimum side options. The stored config is then
 * updated with those options and exported.
 */
package com.dalrivio.veflow.ui.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.text.TextUtils
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.dalrivio.veflow.bean.config.ExportConfig
import com.dalrivio.veflow.entry.FlowSdkInit
import com.dalrivio.veflow.helper.SdkHelper
import com.dalrivio.veflow.manager.ValueManager

/**
 * @desc 导出
 */
abstract class BaseExportActivity : BaseFlowActivity() {

    private var mExportConfig: ExportConfig? = null
    private val mExportReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (TextUtils.equals(intent.action, ValueManager.ACTION_EXPORT)) {
                val watermark = intent.getBooleanExtra(ValueManager.PARAM_EXPORT_WATERMARK, true)
                val minSide = intent.getIntExtra(ValueManager.PARAM_EXPORT_MIN_SIDE, 0)
                // Unregistering here means one broadcast triggers one export; a later export call
                // registers again.
                LocalBroadcastManager.getInstance(this@BaseExportActivity).unregisterReceiver(this)
                mExportConfig?.apply {
                    this.watermark = watermark
                    // A missing or zero min side keeps the config's own smallestSide; a missing
                    // watermark extra counts as true.
                    if (minSide > 0) smallestSide = minSide
                    exportVideo(this)
                }
            }
        }
    }

    abstract fun exportVideo(info: ExportConfig)

    override fun onDestroy() {
        // Covers the case where the export broadcast never arrived.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mExportReceiver)
        super.onDestroy()
    }

    /**
     * 开始导出-传入导出配置
     * @see ExportConfig
     */
    fun export(info: ExportConfig) {
        this.mExportConfig = info
        // 校验、验证
        if (FlowSdkInit.flowConfig.vipFunction) {
            LocalBroadcastManager.getInstance(this).registerReceiver(mExportReceiver, IntentFilter(ValueManager.ACTION_EXPORT))
            SdkHelper.onExport(this)
        } else {
            exportVideo(info)
        }
    }
}
