/*
 * Drives the album picker opened on a template's slots: a picked image must fill only the slots
 * its lock allows, whole groups at once, and the filled slots must come back through
 * AlbumTemplateContracts. Each test starts from one image in a MediaStoreProvider registered for
 * the "media" authority, so the grid settles at one item. Activity tests measure and lay out their
 * RecyclerViews before clicking, then read the result with parseResult.
 */
package com.lannovo.album

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.alvaza.models.PEImageObject
import com.lannovo.album.api.AlbumSdkInit
import com.lannovo.album.api.AlbumTemplateContracts
import com.lannovo.album.uisdk.ui.activity.AlbumActivity
import com.lannovo.album.uisdk.ui.adapter.MediaAdapter
import com.lannovo.album.uisdk.ui.adapter.MediaCheckedTemplateAdapter
import com.lannovo.bean.template.LockingType
import com.lannovo.bean.template.RReplaceMedia
import com.lannovo.bean.template.ReplaceType
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The picker opened on a template's slots (the template-slot adapter). */
@RunWith(RobolectricTestRunner::class)
class AlbumTemplateTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private lateinit var provider: MediaStoreProvider
    private lateinit var image: String

    @Before
    fun setUp() {
        // Registered under "media" so the picker's MediaStore queries reach this provider's
        // in-memory table.
        provider = Robolectric.setupContentProvider(MediaStoreProvider::class.java, "media")
        // Copied into the app's files directory so the stored path names a real file; true
        // overwrites a copy left by an earlier test.
        image = File(context.filesDir, "i1.jpg").also { File("stubs/data/files/img/lake.jpg").copyTo(it, true) }.path
        MediaStoreProvider.add(context, image, 1, "A", 0, 100)
        AlbumSdkInit.init(context, "key", null)
    }

    @After
    fun tearDown() = provider.shutdown()

    private fun slot(locking: LockingType, group: Int) = RReplaceMedia(null, "cover", locking, ReplaceType.TypePip, group)

    private fun RecyclerView.click(position: Int) {
        // Without a measure and layout no view holders are bound, and
        // findViewHolderForAdapterPosition returns null.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
        findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun aPickedImageFillsTheSlotsOfItsGroupAndTheSlotsReturn() {
        val contract = AlbumTemplateContracts()
        val slots = arrayListOf(slot(LockingType.LockingVideo, 0), slot(LockingType.LockingNone, 2), slot(LockingType.LockingImage, 2))
        val activity = Robolectric.buildActivity(AlbumActivity::class.java, contract.createIntent(context, slots)).setup().get()
        val grid = activity.findViewById<RecyclerView>(R.id.rvMedia)
        // The media load runs off the main thread, so this allows up to 500 rounds of 20 ms, about
        // ten seconds; once the grid shows its one item, return@repeat skips the sleep and later
        // rounds only idle.
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if ((grid.adapter as MediaAdapter).itemCount == 1) return@repeat
            Thread.sleep(20)
        }
        grid.click(0)
        val strip = activity.findViewById<RecyclerView>(R.id.rvSelected).adapter as MediaCheckedTemplateAdapter
        // The image skips the video-locked slot of group 0 and fills both group-2 slots, the
        // unlocked one and the image-locked one, so the count is 2.
        assertEquals(2, strip.getNum())
        activity.findViewById<View>(R.id.btnNext).performClick()
        val result = contract.parseResult(shadowOf(activity).resultCode, shadowOf(activity).resultIntent)!!
        // the video slot stays empty; both slots of group 2 hold the picked image
        assertNull(result[0].mediaObject)
        assertEquals(image, result[1].mediaObject!!.mediaPath)
        assertEquals(image, result[2].mediaObject!!.mediaPath)
    }

    @Test
    fun slotsRefuseWhatTheirLockForbidsAndADeleteEmptiesOne() {
        val adapter = MediaCheckedTemplateAdapter(mutableListOf(slot(LockingType.LockingVideo, 0), slot(LockingType.LockingImage, 0)))
        val obj = PEImageObject(context, image)
        // Slot 0 is video-locked, so update skips it and returns index 1, the first slot that
        // takes an image; sharing group 0 does not fill slot 0 either.
        assertEquals(1, adapter.update(obj))
        assertNull(adapter.getItem(0).mediaObject)
        // The only image slot is already full, so a second image has no place and -1 comes back.
        assertEquals(-1, adapter.update(obj))
        // Clearing slot 1 with null reports -1, and afterwards no slot counts as filled.
        assertEquals(-1, adapter.update(null, 1))
        assertEquals(0, adapter.getNum())
    }

    @Test
    fun holdingASlotInTheStripDoesNotCrashThePicker() {
        val contract = AlbumTemplateContracts()
        val slots = arrayListOf(slot(LockingType.LockingNone, 0), slot(LockingType.LockingNone, 0))
        val activity = Robolectric.buildActivity(AlbumActivity::class.java, contract.createIntent(context, slots)).setup().get()
        val strip = activity.findViewById<RecyclerView>(R.id.rvSelected)
        strip.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY))
        strip.layout(0, 0, 1080, 300)
        // a long press starts a drag through whatever touch helper the strip has
        for (i in 0 until strip.itemDecorationCount) {
            (strip.getItemDecorationAt(i) as? ItemTouchHelper)?.startDrag(strip.findViewHolderForAdapterPosition(0)!!)
        }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, (strip.adapter as MediaCheckedTemplateAdapter).itemCount)
    }

    @Test
    fun cancelReturnsNoSlots() {
        val contract = AlbumTemplateContracts()
        val activity = Robolectric.buildActivity(AlbumActivity::class.java, contract.createIntent(context, arrayListOf(slot(LockingType.LockingNone, 0)))).setup().get()
        activity.findViewById<View>(R.id.btnBack).performClick()
        // After back, parseResult given RESULT_CANCELED yields null, not a slot list.
        assertNull(contract.parseResult(Activity.RESULT_CANCELED, shadowOf(activity).resultIntent))
    }
}
