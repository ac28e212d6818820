/*
 * A one-call wrapper over LoadingDialog.Builder. The message, the cancel rules and the listener
 * are handed over unchanged, and create() produces the dialog.
 */
package com.dalrivio.common.utils

import android.content.Context
import com.lannovo.ui.dialog.LoadingDialog

object LoadingUtils {
    /** Builds a loading dialog with [msg]; the caller shows it. */
    @JvmStatic
    fun showLoading(
        context: Context,
        msg: String?,
        cancelable: Boolean,
        canceledOnTouchOutside: Boolean,
        listener: LoadingDialog.OnLoadingListener?
    ): LoadingDialog = LoadingDialog.Builder(context)
        .setMessage(msg)
        .setCancelable(cancelable)
        .setCanceledOnTouchOutside(canceledOnTouchOutside)
        .setListener(listener)
        .create()
}
