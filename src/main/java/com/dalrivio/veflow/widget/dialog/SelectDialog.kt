/*
 * Builds a dialog that lists options in a RecyclerView and passes the tapped position to a
 * listener. The constructor is private, so the Builder is the only way in. Its setters store
 * values, and create() inflates the list, wires the adapter and styles the window as a full-width
 * sheet at the bottom. Each call to create() builds a new dialog from the current settings.
 */
package com.dalrivio.veflow.widget.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalrivio.veflow.R

/**
 * A bottom list of options (a name with an icon); a tap hands the option's index to the listener,
 * which closes the dialog.
 */
class SelectDialog private constructor(context: Context, themeResId: Int) : Dialog(context, themeResId) {

    class SelectOption(val name: String, val drawable: Drawable?)

    class Builder(private val mContext: Context) {
        private var mOptions: List<SelectOption> = emptyList()
        private var mCancelable = true
        private var mCanceledOnTouchOutside = true
        private var mListener: OnClickSelectListener? = null

        fun setOption(list: List<SelectOption>): Builder {
            mOptions = list
            return this
        }

        fun setCancelable(cancelable: Boolean): Builder {
            mCancelable = cancelable
            return this
        }

        fun setCanceledOnTouchOutside(cancel: Boolean): Builder {
            mCanceledOnTouchOutside = cancel
            return this
        }

        fun setListener(listener: OnClickSelectListener): Builder {
            mListener = listener
            return this
        }

        fun create(): SelectDialog {
            val dialog = SelectDialog(mContext, R.style.flow_dialog_style2)
            // The layout's root must itself be a RecyclerView, since it is cast to one here.
            val view = LayoutInflater.from(mContext).inflate(R.layout.flow_dialog_select, null) as RecyclerView
            // The adapter gets its own copy of the options, so later changes to the list passed to
            // setOption do not reach a created dialog.
            val adapter = DialogOptionAdapter(mOptions.toMutableList())
            // The listener is read from the builder at tap time, so one set after create still
            // applies. With no listener, taps do nothing.
            adapter.setOnItemClickListener { _, _, position -> mListener?.onSelect(position) }
            view.layoutManager = LinearLayoutManager(mContext)
            view.adapter = adapter
            dialog.setContentView(view)
            dialog.window?.run {
                // A transparent window background lets the layout's own background and shape show.
                setBackgroundDrawableResource(android.R.color.transparent)
                setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                setGravity(Gravity.BOTTOM)
                setWindowAnimations(R.style.flow_dialog_anim_bottom)
            }
            dialog.setCancelable(mCancelable)
            dialog.setCanceledOnTouchOutside(mCanceledOnTouchOutside)
            return dialog
        }
    }

    interface OnClickSelectListener {
        fun onSelect(index: Int)
    }
}
