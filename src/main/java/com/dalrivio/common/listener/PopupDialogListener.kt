/*
 * OptionsDialog calls one of these after it dismisses itself, depending on the button pressed.
 */
package com.dalrivio.common.listener

/**
 * The two answers of an options dialog.
 */
interface PopupDialogListener {
    fun onDialogSure()

    fun onDialogCancel()
}
