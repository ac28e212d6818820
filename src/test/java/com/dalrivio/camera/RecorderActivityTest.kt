/*
 * Runs RecorderActivity end to end under Robolectric, opened through CameraContracts.createIntent
 * while CameraSdkInit holds no contracts. Each test lets setup run on the main looper and then
 * presses the screen's buttons. Most tests read the outcome through btnDone, whose activity result
 * CameraContracts.parseResult turns into a list of file paths. The filter test instead watches a
 * preview pixel change.
 */
package com.dalrivio.camera

import android.app.Activity
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.dalrivio.camera.entry.CameraContracts
import com.dalrivio.camera.entry.CameraSdkInit
import com.dalrivio.camera.ui.activity.RecorderActivity
import com.stubs.StubServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/**
 * The camera screen on the recorder stand-in. Its contract is behind the licence, which refuses:
 * the screen is opened by the contract's own intent.
 */
@RunWith(RobolectricTestRunner::class)
class RecorderActivityTest {
    private val contract = CameraContracts()

    /**
     * First asserts that CameraSdkInit holds no contracts, so the activity runs on the intent
     * alone.
     */
    private fun open(): Activity {
        assertNull(CameraSdkInit.getCameraContracts())
        val intent = contract.createIntent(ApplicationProvider.getApplicationContext(), null)
        return Robolectric.buildActivity(RecorderActivity::class.java, intent).setup().get()
    }

    /**
     * Advances the paused main looper by ms and runs what falls due; with the default of 0 it runs
     * only the pending tasks.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Pressing btnDone sets the activity's result, and parseResult reads its code and intent into
     * paths.
     */
    private fun result(activity: Activity): ArrayList<String> {
        activity.findViewById<View>(R.id.btnDone).performClick()
        return contract.parseResult(shadowOf(activity).resultCode, shadowOf(activity).resultIntent)
    }

    @Test
    fun recordsAClipAndReturnsItsPath() {
        val activity = open()
        idle()
        activity.findViewById<View>(R.id.btnRecord).performClick()
        // The record button starts a recording, and pressing it again after 1 s of looper time
        // stops it; the result must be one non-empty .mp4 file.
        idle(1000)
        activity.findViewById<View>(R.id.btnRecord).performClick()
        val paths = result(activity)
        assertEquals(1, paths.size)
        assertTrue(paths[0].endsWith(".mp4") && File(paths[0]).length() > 0)
    }

    @Test
    fun takesAPicture() {
        val activity = open()
        idle()
        // One press takes a single picture, which must come back as a non-empty .jpg file.
        activity.findViewById<View>(R.id.btnPicture).performClick()
        val paths = result(activity)
        assertEquals(1, paths.size)
        assertTrue(paths[0].endsWith(".jpg") && File(paths[0]).length() > 0)
    }

    @Test
    fun choosesAFilterThatDownloadsThenApplies() {
        StubServer.start()
        val activity = open()
        idle()
        val preview = activity.findViewById<FrameLayout>(R.id.flPreview).getChildAt(0) as ImageView
        // Reads the colour of preview pixel (10, 10) before any filter is applied, for comparison
        // later.
        val before = (preview.drawable as BitmapDrawable).bitmap.getPixel(10, 10)
        activity.findViewById<View>(R.id.btnFilter).performClick()
        var list: RecyclerView? = null
        // Polls up to 100 times, 20 ms apart, until the filter panel's list has items.
        for (i in 0 until 100) {
            Thread.sleep(20)
            idle()
            list = activity.findViewById(R.id.rvFilter)
            if ((list?.adapter?.itemCount ?: 0) > 0) break
        }
        // Measures and lays out the list so the first item's view holder exists to be clicked.
        list!!.measure(0, 0)
        list.layout(0, 0, 1000, 400)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // Waits up to about 2 s for the download and filter to change that pixel. The test returns
        // as soon as it changes, and otherwise the assertion after the loop fails it.
        for (i in 0 until 100) {
            Thread.sleep(20)
            idle()
            val now = (preview.drawable as BitmapDrawable).bitmap.getPixel(10, 10)
            if (now != before) return
        }
        assertNotEquals(before, (preview.drawable as BitmapDrawable).bitmap.getPixel(10, 10))
    }
}
