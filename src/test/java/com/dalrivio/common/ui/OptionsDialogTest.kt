/*
 * Shows two dialogs built by OptionsDialog.create on a Robolectric activity and clicks one button
 * in each. For each dialog it checks the button label, that the click dismisses the dialog, and
 * that the shared listener is told. The listener appends to answers, so the last assertion checks
 * that each button reached its own callback and in what order.
 */
package com.dalrivio.common.ui

import android.app.Activity
import android.widget.TextView
import com.dalrivio.common.R
import com.dalrivio.common.listener.PopupDialogListener
import com.dalrivio.common.ui.dialog.OptionsDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OptionsDialogTest {
    /**
     * Filled by the listener in call order, one entry per button click.
     */
    private val answers = ArrayList<String>()
    private val listener = object : PopupDialogListener {
        override fun onDialogSure() {
            answers.add("sure")
        }

        override fun onDialogCancel() {
            answers.add("cancel")
        }
    }

    @Test
    fun eachButtonClosesTheDialogAndReachesTheListener() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val sure = OptionsDialog.create(activity, "Continue?", "An unfinished draft", "Go on", "Give up",
            true, true, listener, null)
        sure.show()
        assertEquals("Go on", sure.findViewById<TextView>(R.id.btnSure).text.toString())
        sure.findViewById<TextView>(R.id.btnSure).performClick()
        assertFalse(sure.isShowing)

        // This shorter overload takes no button labels, so the cancel button is expected to carry
        // the common_cancel string.
        val cancel = OptionsDialog.create(activity, "Cancel export?", "", true, true, listener)
        cancel.show()
        assertEquals(activity.getString(R.string.common_cancel),
            cancel.findViewById<TextView>(R.id.btnCancel).text.toString())
        cancel.findViewById<TextView>(R.id.btnCancel).performClick()
        assertFalse(cancel.isShowing)
        assertEquals(listOf("sure", "cancel"), answers)
    }
}
