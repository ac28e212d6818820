/*
 * Shows an about dialog whose layout is inflated by the nested Builder, which fills in the app
 * version when it is constructed and styles the window in create(). The close view found in that
 * layout is passed to the dialog's constructor, and the dialog's init wires it to dismiss the
 * dialog.
 */
package com.dalrivio.veflow.widget.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dalrivio.common.utils.CommonUtils
import com.dalrivio.veflow.R
import com.dalrivio.veflow.utils.FlowUtils

class AboutDialog private constructor(context: Context, themeResId: Int, var close:View) : Dialog(context, themeResId) {

    class Builder(private val mContext: Context) {

        /**
         * Kotlin runs property initializers and init blocks in declaration order, so this view is
         * inflated before the init block below reads tvVersion from it.
         */
        private val mView: View =  LayoutInflater.from(mContext).inflate(R.layout.flow_dialog_about, null)

        fun create(): AboutDialog {
            val dialog = AboutDialog(mContext, R.style.flow_dialog_style,mView.findViewById(R.id.btnClose))
            dialog.setContentView(mView)

            val win = dialog.window
            if (win != null) {
                win.setBackgroundDrawableResource(android.R.color.transparent)
                // The width is 80 percent of CommonUtils.getWidth, truncated to an int, so 1080
                // gives 864. The height follows the content.
                win.setLayout((CommonUtils.getWidth(mContext) * 0.8).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
                win.setGravity(Gravity.CENTER_VERTICAL)
                win.setWindowAnimations(R.style.flow_dialog_anim)
            }
            dialog.setCanceledOnTouchOutside(true)
            dialog.setCancelable(true)
            return dialog
        }

        init {
            var versionName = FlowUtils.getVersion(mContext)
            // "(64Bit)" is appended directly, with no space, only when FlowUtils.is64Bit is true.
            versionName += if (FlowUtils.is64Bit()) {
                "(64Bit)"
            } else {
                ""
            }

            val tvVersion: TextView = mView.findViewById(R.id.tvVersion)
            tvVersion.text = versionName
        }
    }

    init {
        close.setOnClickListener{
            dismiss()
        }
    }
}
