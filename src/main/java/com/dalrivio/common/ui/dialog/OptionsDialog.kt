/*
 * Builds the two-button dialog from a layout. The constructor is private, so the companion's
 * create methods are the only way to get one. The caller still has to show() the result; onCreate,
 * which Dialog runs before the first display, fills in the views.
 */
package com.dalrivio.common.ui.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.dalrivio.common.R
import com.dalrivio.common.listener.PopupDialogListener

/**
 * A title, a message and two buttons; each button closes the dialog and tells the listener.
 */
class OptionsDialog private constructor(
    context: Context,
    private val title: String?,
    private val message: String?,
    private val sure: String?,
    private val cancel: String?,
    private val listener: PopupDialogListener?
) : Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.common_dialog_options)
        findViewById<TextView>(R.id.tvTitle).apply {
            text = title
            // A null or empty title sets the view to GONE, so no space is kept for it.
            visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
        findViewById<TextView>(R.id.tvMessage).text = message
        findViewById<TextView>(R.id.btnSure).apply {
            // Null keeps the button text from the layout.
            sure?.let { text = it }
            setOnClickListener {
                // Closing by back key or outside tap reaches only the dismiss listener; these
                // methods run only from the buttons, each after dismiss().
                dismiss()
                listener?.onDialogSure()
            }
        }
        findViewById<TextView>(R.id.btnCancel).apply {
            cancel?.let { text = it }
            setOnClickListener {
                dismiss()
                listener?.onDialogCancel()
            }
        }
    }

    companion object {
        /** The dialog with the default button words. */
        fun create(
            context: Context, title: String?, message: String?, cancelable: Boolean,
            canceledOnTouchOutside: Boolean, listener: PopupDialogListener?
        ) = create(context, title, message, null, null, cancelable, canceledOnTouchOutside, listener, null)

        /**
         * A null sure or cancel keeps the layout's words; a null dismissListener leaves no dismiss
         * listener set.
         */
        fun create(
            context: Context, title: String?, message: String?, sure: String?, cancel: String?,
            cancelable: Boolean, canceledOnTouchOutside: Boolean, listener: PopupDialogListener?,
            dismissListener: DialogInterface.OnDismissListener?
        ): OptionsDialog = OptionsDialog(context, title, message, sure, cancel, listener).apply {
            setCancelable(cancelable)
            // Dialog.setCanceledOnTouchOutside(true) also turns cancelable on, so cancelable false
            // with outside-cancel true still lets the back key close the dialog.
            setCanceledOnTouchOutside(canceledOnTouchOutside)
            setOnDismissListener(dismissListener)
        }
    }
}
