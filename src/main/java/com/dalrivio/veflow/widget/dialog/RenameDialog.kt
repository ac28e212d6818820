/*
 * Rename dialog built through the nested Builder, which inflates the layout, wires the confirm and
 * close buttons to an OnClickRenameListener and styles the window in create(). Neither button
 * dismisses the dialog; the listener decides what happens on changeName or cancel.
 */
package com.dalrivio.veflow.widget.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import com.alvaza.base.lib.utils.InputUtls
import com.dalrivio.common.utils.CommonUtils
import com.dalrivio.veflow.R

class RenameDialog private constructor(context: Context, themeResId: Int) : Dialog(context, themeResId) {


    class Builder(private val mContext: Context) {

        private val mView = LayoutInflater.from(mContext).inflate(R.layout.flow_dialog_rename, null)
        private var mListener: OnClickRenameListener? = null
        private lateinit var mEtName:EditText;
        /**
         * This runs after mView and mListener are initialised and assigns mEtName, so setName can
         * be called as soon as the Builder exists.
         */
        init {
            initView()
        }

        private fun initView() {

            mEtName = mView.findViewById(R.id.etName)
            mView.findViewById<Button>(R.id.btnSure).setOnClickListener{
                val name = mEtName.text.toString()
                InputUtls.hideKeyboard(mEtName)
                // An empty entry does nothing and leaves the dialog open. Whitespace-only text is
                // not empty and is passed on. With no listener set, a tap only hides the keyboard.
                if (name != "") {
                    mListener?.changeName(name)
                }
            }
            mView.findViewById<View>(R.id.btnClose).setOnClickListener{
                mListener?.cancel()
            }
        }

        fun setName(name:String?): Builder {
           mEtName.setText(name)
            return this
        }

        fun setListener(listener: OnClickRenameListener): Builder {
            this.mListener = listener
            return this
        }


        fun create(): RenameDialog {
            val dialog = RenameDialog(mContext,R.style.flow_dialog_style)
            dialog.setContentView(mView)

            val win = dialog.window
            if (win != null) {
                win.setBackgroundDrawableResource(android.R.color.transparent)
                // The sizing matches the about dialog: 80 percent of CommonUtils.getWidth, so 720
                // gives 576, and the height wraps the content.
                win.setLayout((CommonUtils.getWidth(mContext) * 0.8).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
                win.setGravity(Gravity.CENTER_VERTICAL)
                win.setWindowAnimations(R.style.flow_dialog_anim)

            }
            dialog.setCanceledOnTouchOutside(true)
            dialog.setCancelable(true)
            return dialog
        }
    }

    interface OnClickRenameListener {

        fun changeName(name: String)

        fun cancel()

    }

}
