/*
 * Opens RecorderConfigActivity with the intent from ConfigResultContract, once editable and once
 * not. It checks the result codes and the saved video height, read back through
 * RecorderConfigActivity.getVideoHeight.
 */
package com.dalrivio.camera

import android.app.Activity
import android.widget.RadioButton
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.dalrivio.camera.ui.activity.RecorderConfigActivity
import com.dalrivio.camera.ui.contract.ConfigResultContract
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RecorderConfigActivityTest {
    private val context = ApplicationProvider.getApplicationContext<android.content.Context>()

    /**
     * The Boolean given to createIntent sets whether the screen is editable.
     */
    private fun open(editable: Boolean): Activity =
        Robolectric.buildActivity(
            RecorderConfigActivity::class.java,
            ConfigResultContract().createIntent(context, editable)
        ).setup().get()

    @Test
    fun savingReturnsOkAndKeepsTheResolution() {
        val activity = open(true)
        // Choosing rbHigh and then btnSave must give RESULT_OK, which parseResult returns as it is
        // when the intent is null, and must store HEIGHT_HIGH.
        activity.findViewById<RadioButton>(R.id.rbHigh).performClick()
        activity.findViewById<TextView>(R.id.btnSave).performClick()
        val code = shadowOf(activity).resultCode
        assertEquals(Activity.RESULT_OK, ConfigResultContract().parseResult(code, null))
        assertEquals(RecorderConfigActivity.HEIGHT_HIGH, RecorderConfigActivity.getVideoHeight(context))
    }

    @Test
    fun notEditableOrBackLeavesCanceled() {
        val locked = open(false)
        // When the screen is not editable, the same clicks end with RESULT_CANCELED and the height
        // stays HEIGHT_NORMAL.
        locked.findViewById<RadioButton>(R.id.rbHigh).performClick()
        locked.findViewById<TextView>(R.id.btnSave).performClick()
        assertEquals(Activity.RESULT_CANCELED, shadowOf(locked).resultCode)
        assertEquals(RecorderConfigActivity.HEIGHT_NORMAL, RecorderConfigActivity.getVideoHeight(context))

        val back = open(true)
        // Leaving through btnBack also cancels, even on an editable screen.
        back.findViewById<TextView>(R.id.btnBack).performClick()
        assertEquals(Activity.RESULT_CANCELED, shadowOf(back).resultCode)
    }
}
