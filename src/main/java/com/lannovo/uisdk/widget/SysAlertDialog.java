/*
 * Builds a platform AlertDialog with a title, a message, negative and positive buttons and the
 * given cancel behaviour, without showing it. The caller must call show(), and a back press
 * cancels the dialog only when cancelable is true.
 */
package com.lannovo.uisdk.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A two-button alert.
 */
public class SysAlertDialog {

    public static Dialog createAlertDialog(Context context, String title, String message,
                                           String negativeText, DialogInterface.OnClickListener negativeListener,
                                           String positiveText, DialogInterface.OnClickListener positiveListener,
                                           boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(negativeText, negativeListener)
                .setPositiveButton(positiveText, positiveListener)
                .setCancelable(cancelable)
                .setOnCancelListener(cancelListener)
                .create();
    }
}
