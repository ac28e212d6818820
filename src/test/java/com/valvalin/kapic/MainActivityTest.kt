/*
 * Robolectric tests of the main screen's two tabs and of where each tile, button and pick leads.
 * tap lays a list out and clicks one item, then opened reports which screen that click started.
 * Together they let tests map list positions to simple class names. Several tests check that the
 * camera and flow features stay closed, which shows up as null contracts and clicks that open
 * nothing.
 */
package com.valvalin.kapic

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.dalrivio.veflow.entry.FlowPathContracts
import com.lannovo.album.api.AlbumContracts
import com.lannovo.album.uisdk.ui.activity.AlbumActivity
import com.luck.picture.lib.Pick
import com.stubs.StubServer
import com.valvalin.kapic.editimg.DraftFlowActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private fun start(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /** The simple name of the screen the last tap started, null for none. */
    private fun opened(activity: Activity): String? =
        shadowOf(activity).nextStartedActivity?.component?.className?.substringAfterLast('.')

    private fun tap(activity: Activity, list: Int, position: Int): String? {
        val view = activity.findViewById<RecyclerView>(list)
        // A height spec of 0 is UNSPECIFIED, so the list measures to its full content. The 3000 px
        // layout then gives every tested position a view holder.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), 0)
        view.layout(0, 0, 1080, 3000)
        // The !! throws if the position was not laid out, so the test fails instead of silently
        // tapping nothing.
        view.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        return opened(activity)
    }

    @Test
    fun startsWithBothTabsFilled() {
        // Only this test in the class starts the stub servers, because it waits for the template
        // sorts that arrive over the network.
        StubServer.start()
        val activity = start()
        assertTrue(activity.application is AppImpl)
        // The running application must be the same instance that AppImpl.getInstance hands out.
        assertSame(activity.application, AppImpl.getInstance())
        val home = activity.findViewById<TextView>(R.id.tabHome)
        val tools = activity.findViewById<TextView>(R.id.tabTools)
        assertTrue(home.isSelected)
        assertEquals(8, activity.findViewById<RecyclerView>(R.id.homeRy).adapter!!.itemCount)
        val pager = activity.findViewById<ViewPager>(R.id.homeViewPager)
        Wait.until("the template sorts") { (pager.adapter?.count ?: 0) > 1 }
        // Tab fragments are tagged. tab1 is added at start but kept hidden while home is selected.
        val toolsPage = activity.supportFragmentManager.findFragmentByTag("tab1")!!
        assertTrue(toolsPage.isHidden)
        tools.performClick()
        assertTrue(tools.isSelected)
        assertFalse(home.isSelected)
        assertFalse(toolsPage.isHidden)
        // After switching, hotRy holds 6 items, wanfaRy 4 and xiufuRy 8.
        assertEquals(6, activity.findViewById<RecyclerView>(R.id.hotRy).adapter!!.itemCount)
        assertEquals(4, activity.findViewById<RecyclerView>(R.id.wanfaRy).adapter!!.itemCount)
        assertEquals(8, activity.findViewById<RecyclerView>(R.id.xiufuRy).adapter!!.itemCount)
    }

    /** "More" switches to tools; the camera and the flow drafts stay shut behind the licence. */
    @Test
    fun moreSwitchesToToolsAndTheLicenceShutsCameraAndFlow() {
        val activity = start()
        // All three launchers are null, so the camera and flow paths have nothing to launch.
        assertNull(activity.mFlowContracts)
        assertNull(activity.mFlowPathContracts)
        assertNull(activity.mCameraContracts)
        activity.findViewById<View>(R.id.tvMore).performClick()
        assertTrue(activity.findViewById<TextView>(R.id.tabTools).isSelected)
        // Neither the camera button nor home tile 1 starts any screen while those launchers are
        // null.
        activity.findViewById<View>(R.id.xiangji).performClick()
        assertNull(opened(activity))
        assertNull(tap(activity, R.id.homeRy, 1))
    }

    /** Each tile and button opens what the code routes it to. */
    @Test
    fun tilesAndButtonsOpenTheirScreens() {
        val activity = start()
        val album = AlbumActivity::class.java.simpleName
        // Position 1 is left out because it is the tile that opens nothing, as the test above
        // shows. For example, tapping position 2 yields IdentificationPhotoActivity.
        assertEquals(listOf(album, "IdentificationPhotoActivity", album, "RepairPictureActivity", "KaTongActivity",
            album, "AEMakeActivity"), listOf(0, 2, 3, 4, 5, 6, 7).map { tap(activity, R.id.homeRy, it) })
        activity.findViewById<View>(R.id.ivUser).performClick()
        assertEquals("WXLoginActivity", opened(activity))
        activity.findViewById<View>(R.id.ivChange).performClick()
        assertEquals("ChangeFaceNewActivity", opened(activity))
        // selectTab(1) switches to tools directly, without a tab click.
        activity.selectTab(1)
        assertEquals(List(6) { album }, (0 until 6).map { tap(activity, R.id.hotRy, it) })
        assertEquals(listOf("AEMakeActivity", "WallpaperListActivity", "HeadListActivity", album),
            (0 until 4).map { tap(activity, R.id.wanfaRy, it) })
        // Position 2 is left out because it goes through the picker first. Positions 6 and 7 both
        // reach ImageWhiteOrBlackActivity.
        assertEquals(listOf("KaTongActivity", "FaceChangeAgeActivity", "ImageStyleActivity", "RepairPictureActivity",
            "FaceChangeSexActivity", "ImageWhiteOrBlackActivity", "ImageWhiteOrBlackActivity"),
            listOf(0, 1, 3, 4, 5, 6, 7).map { tap(activity, R.id.xiufuRy, it) })
        // The immediate result of this tap is discarded. Once the pick answers the picker request,
        // the next started screen must be FaceResultActivity.
        tap(activity, R.id.xiufuRy, 2)
        Pick.pick(AiToolsTest.PHOTO)
        assertEquals("FaceResultActivity", opened(activity))
    }

    /** Edit opens the album, which offers no camera while the camera's licence refuses. */
    @Test
    fun editOpensTheAlbumWithoutCamera() {
        val activity = start()
        activity.selectTab(1)
        activity.findViewById<View>(R.id.bianji).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(AlbumActivity::class.java.name, intent.component!!.className)
        // The album is built from the intent that the edit button started, so it receives the same
        // extras.
        val album = Robolectric.buildActivity(AlbumActivity::class.java, intent).setup().get()
        assertEquals(View.GONE, album.findViewById<View>(R.id.btnCamera).visibility)
    }

    /** Behind the licence: a picture picked for plain editing goes to the crop; one for cut-out opens nothing here. */
    @Test
    fun aPicturePickedForEditingGoesToTheCrop() {
        val activity = start()
        // A launcher is registered by hand so that mFlowPathContracts is not null and the picks
        // reach their handling.
        activity.mFlowPathContracts = activity.activityResultRegistry.register("edit", FlowPathContracts()) { }
        for (button in listOf(R.id.ivEdit, R.id.ivKouTu)) {
            activity.findViewById<View>(button).performClick()
            val album = shadowOf(activity).nextStartedActivityForResult.intent
            // Each album request is answered with RESULT_OK and an intent carrying PHOTO as the
            // single picked path.
            shadowOf(activity).receiveResult(album, Activity.RESULT_OK, AlbumContracts.getIntent(arrayListOf(AiToolsTest.PHOTO)))
        }
        // Across both picks, exactly one crop request must be queued, and it must carry PHOTO in
        // param_path. The null that follows shows the cut-out pick started nothing.
        val crop = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals("CropActivity", crop.component!!.className.substringAfterLast('.'))
        assertEquals(AiToolsTest.PHOTO, crop.getStringExtra("param_path"))
        assertNull(shadowOf(activity).nextStartedActivityForResult)
    }

    /** The drafts screen (behind the licence) with no drafts says so. */
    @Test
    fun theDraftsScreenWithoutDraftsShowsThePrompt() {
        val activity = Robolectric.buildActivity(DraftFlowActivity::class.java).setup().get()
        // tvPrompt is polled until it exists before its text is read.
        Wait.until("the drafts") { activity.findViewById<TextView>(R.id.tvPrompt) != null }
        assertEquals(activity.getString(R.string.flow_draft_none), activity.findViewById<TextView>(R.id.tvPrompt).text.toString())
    }
}
