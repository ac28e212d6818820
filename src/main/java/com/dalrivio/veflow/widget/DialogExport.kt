/*
 * Builds the export dialog. The Builder inflates one layout in its constructor and wires the close
 * button, the confirm button, a format radio group and two SeekBarListView pickers. create() wraps
 * that view in a full-screen, transparent, cancelable DialogExport. Results go out only through
 * the OnClickExportListener set with setListener, and confirm turns the current picker state into
 * one ExportConfig.
 */
package com.dalrivio.veflow.widget

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import com.dalrivio.common.utils.CommonUtils
import com.dalrivio.common.utils.ToastUtils
import com.dalrivio.veflow.R
import com.dalrivio.veflow.bean.config.ExportConfig
import com.dalrivio.veflow.bean.config.ExportType

/**
 * @des 导出弹窗
 */
class DialogExport private constructor(context: Context, themeResId: Int) :
    Dialog(context, themeResId) {

    class Builder(private val mContext: Context) {

        private var mListener: OnClickExportListener? = null

        private val mView = LayoutInflater.from(mContext).inflate(R.layout.flow_dialog_export, null)
        private var rgMenu: RadioGroup? = null
        private var durationView: SeekBarListView? = null
        private var sizeView: SeekBarListView? = null

        init {
            initView()
        }

        private fun initView() {
            // This only notifies the listener. The Builder keeps no reference to the dialog it
            // creates, so dismissing it is left to the listener.
            mView.findViewById<ImageView>(R.id.btnClose).setOnClickListener {
                mListener?.onCancel()
            }
            mView.findViewById<Button>(R.id.btnSure).setOnClickListener {
                // With no listener set, the tap does nothing and no config is built.
                mListener?.let { listener ->
                    val type = when (rgMenu?.checkedRadioButtonId) {
                        // Any other checked id falls back to GIF, including no selection or a
                        // missing group.
                        R.id.btnVideo -> ExportType.VIDEO
                        else -> ExportType.GIF
                    }
                    // Indexes 0 to 3 match the four size labels set below, so index 2 gives 1080.
                    // A missing view reads as index 1, and any index outside 0 to 3 also gives
                    // 720.
                    val size = when (sizeView?.index ?: 1) {
                        0 -> 480
                        1 -> 720
                        2 -> 1080
                        3 -> 2160
                        else -> 720
                    }
                    // Progress up to 1/6 covers the first tick, 5..20 s (5 + 90 * p, so p = 1/6
                    // gives 20). Past that, duration is 120 * p, so p = 1/6 reads 20 and p = 1
                    // reads 120. Without a view the default is 20.
                    val duration = durationView?.let { view ->
                        val progress = view.progress
                        if (progress <= 1f / 6) {
                            5 + 90 * progress
                        } else {
                            120 * progress
                        }
                    } ?: (5 + 90 * 1f / 6)
                    val info = ExportConfig(type, size, duration)
                    listener.onClickExport(info)
                }
            }

            rgMenu = mView.findViewById(R.id.rgMenu)
            mView.findViewById<RadioButton>(R.id.btnGif).setOnClickListener {
                // The music warning appears at most once per Builder, and only when the listener
                // reports music. isToast is declared below the init block, but it is read only at
                // click time, after all initializers have run.
                if (!isToast && mListener?.isMusic() == true) {
                    isToast = true
                    val str = mContext.getString(R.string.flow_export_music)
                    ToastUtils.show(mContext, str)
                }
            }

            val listSize = arrayListOf("480P", "720P", "1080P", "2K/4K")
            sizeView = mView.findViewById(R.id.sbSize)
            sizeView?.run {
                // This is the same index 1 that the confirm handler falls back to when this view
                // is missing.
                setData(listSize, 1)
                setHideProgress()
                setSeparation(10)
                setLineHeight(20)
                setTextSize(CommonUtils.dip2px(10f))
            }

            // The labels run from 5 to 120, the same two ends the confirm handler's duration
            // formula produces.
            val listDuration = arrayListOf("5", "20", "40", "60", "80", "100", "120")
            durationView = mView.findViewById(R.id.sbDuration)
            durationView?.run {
                setData(listDuration, 1)
                setHideProgress()
                setSeparation(10)
                setLineHeight(20)
                setTextSize(CommonUtils.dip2px(10f))
                setCorrect(false)
            }
        }

        fun setListener(listener: OnClickExportListener): Builder {
            this.mListener = listener
            return this
        }

        private var isToast = false
        fun create(): DialogExport {
            // The window is made transparent and stretched to the full screen, so the layout
            // decides what is visible. Back press and outside touches both cancel.
            val dialog = DialogExport(mContext, R.style.flow_dialog_style)
            dialog.setContentView(mView)
            val window = dialog.window
            window?.run {
                setBackgroundDrawableResource(android.R.color.transparent)
                setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
                setGravity(Gravity.CENTER_VERTICAL)
                setWindowAnimations(R.style.flow_dialog_anim)
            }
            dialog.setCanceledOnTouchOutside(true)
            dialog.setCancelable(true)
            return dialog
        }
    }

    /**
     * isMusic is queried only when the GIF option is tapped, onCancel only from the close icon,
     * and onClickExport only from the confirm button.
     */
    interface OnClickExportListener {
        /**
         * 是否包含音乐（选择GIF时提示）
         */
        fun isMusic(): Boolean
        fun onCancel()
        /**
         * 开始导出
         */
        fun onClickExport(info: ExportConfig)
    }
}
