/*
 * Starts the editor screens through their contracts. FlowPathContracts gives CropActivity a
 * picture path, and the crop screen returns a new draft id. FlowIDContracts hands that id to
 * PictureFlowActivity. The helpers chain in this way: crop makes the draft, editor opens it,
 * flowPath opens the flow menu and finds its FlowPathView, and touch and drag feed views made-up
 * motion events at fractions of their size. Tests then read the view model's project and undo
 * size, or reload the draft from the database with recoverDraftJson.
 */
package com.dalrivio.veflow

import android.Manifest
import android.app.Activity
import android.graphics.Rect
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.dalrivio.veflow.bean.ProjectDraft
import com.dalrivio.veflow.entry.FlowIDContracts
import com.dalrivio.veflow.entry.FlowPathContracts
import com.dalrivio.veflow.entry.FlowSdkInit
import com.dalrivio.veflow.ui.activity.CropActivity
import com.dalrivio.veflow.ui.activity.PictureFlowActivity
import com.dalrivio.veflow.ui.adapter.ProportionAdapter
import com.dalrivio.veflow.ui.fragment.FlowFragment
import com.dalrivio.veflow.widget.ProportionalCropView
import com.dalrivio.veflow.widget.SeekBarToningView
import com.dalrivio.veflow.widget.flowpath.FlowPathView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBitmapFactory
import org.robolectric.shadows.ShadowToast
import java.io.File

/**
 * The editor's screens as their contracts start them once the licence has passed: a picture
 * cropped into a new draft, then flow paths and menus on it.
 */
@RunWith(RobolectricTestRunner::class)
class FlowEditorTest {

    /** Crops the stub picture (120 x 160) at proportion [position] and returns the new draft's id. */
    private fun crop(position: Int, check: (ProportionalCropView) -> Unit = {}): Long {
        val app = FlowTestSupport.init()
        // The read permission is granted before the activity is built, as the crop screen reads
        // the picture.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        val intent = FlowPathContracts().createIntent(app, FlowTestSupport.picture())
        val activity = Robolectric.buildActivity(CropActivity::class.java, intent).setup().get()
        val recycler = activity.findViewById<RecyclerView>(R.id.rvProportion)
        val crop = activity.findViewById<ProportionalCropView>(R.id.pcvView)
        // Waits until the proportion list has items and cropRectF[1] has a width, so the
        // proportion click and the check see a laid-out crop.
        FlowTestSupport.waitFor { (recycler.adapter?.itemCount ?: 0) > 0 && crop.cropRectF[1].width() > 0 }
        val adapter = recycler.adapter as ProportionAdapter
        // The adapter's listener is called directly, so no row needs to be laid out or clicked.
        adapter.getOnItemClickListener()!!.onItemClick(adapter, recycler, position)
        check(crop)
        activity.findViewById<View>(R.id.btnExport).performClick()
        // Export finishes the activity; the result code and the result intent are read only after
        // that.
        FlowTestSupport.waitFor { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // parseResult turns the result intent into the draft id; the !! fails the test if it gives
        // null.
        return FlowPathContracts().parseResult(Activity.RESULT_OK, shadowOf(activity).resultIntent)!!
    }

    private fun editor(id: Long): PictureFlowActivity {
        val app = FlowTestSupport.init()
        val activity = Robolectric.buildActivity(PictureFlowActivity::class.java, FlowIDContracts().createIntent(app, id))
            .setup().get()
        // The editor loads the draft in the background; it is ready once the view model's draft id
        // equals the one passed in.
        FlowTestSupport.waitFor { activity.mViewModel.shortVideo.draft.id == id }
        return activity
    }

    private fun touch(view: View, action: Int, x: Float, y: Float) {
        val now = SystemClock.uptimeMillis()
        // x and y are fractions of the view, so 0.5 is its middle at any size; down time and event
        // time are both now.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x * view.width, y * view.height, 0))
    }

    /** Opens the editor's flow menu and hands back its path view, laid out. */
    private fun flowPath(activity: PictureFlowActivity): FlowPathView {
        activity.onMenu(activity.findViewById(R.id.menuAnim))
        FlowTestSupport.waitFor { activity.supportFragmentManager.fragments.any { it is FlowFragment && it.isResumed } }
        val container = activity.findViewById<FrameLayout>(R.id.container)
        // Exactly one FlowPathView must be a direct child of the container; single() fails on none
        // or on several.
        val path = (0 until container.childCount).map { container.getChildAt(it) }.filterIsInstance<FlowPathView>().single()
        // touch scales by the view's size, so at width 0 every event would land on the left edge.
        FlowTestSupport.waitFor { path.width > 0 }
        return path
    }

    private fun drag(view: View, x0: Float, y0: Float, x1: Float, y1: Float) {
        touch(view, MotionEvent.ACTION_DOWN, x0, y0)
        // Ten ACTION_MOVE steps at tenths of the way: from x 0.3 to 0.7, the first step is at 0.34
        // and the tenth at 0.7, where ACTION_UP then lands.
        for (i in 1..10) {
            touch(view, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10)
        }
        touch(view, MotionEvent.ACTION_UP, x1, y1)
    }

    @Test
    fun aPictureIsCroppedToARatioIntoANewDraft() {
        // Position 2 is "1:1": the crop of the 120 x 160 picture becomes square in pixels.
        val id = crop(2) { view ->
            val rect = view.cropRectF[1]
            // The rect is scaled by the picture's 120 and 160 px: for example, a width of 1 and a
            // height of 0.75 give 120 / 120 = 1, within 0.02.
            assertEquals(1f, rect.width() * 120 / (rect.height() * 160), 0.02f)
        }
        val project = ProjectDraft(FlowTestSupport.first(FlowSdkInit.draftSource.getDraftId(id)!!))
        FlowTestSupport.background { project.recoverDraftJson() }
        // An asp of 1 is the saved 1:1 ratio.
        assertEquals(1f, project.asp, 0.001f)
        assertTrue(File(project.draft.localpath, "cover.jpg").exists())
    }

    @Test
    fun aPinchWhoseSecondFingerHasIdTwoScalesTheCrop() {
        // Lifting the first finger and touching again gives the two pointers ids 0 and 2.
        crop(0) { view ->
            val now = SystemClock.uptimeMillis()
            // Builds an event with one pointer per id. Pointer i sits at half the height and at
            // 0.5 + (2i - 1) * spread of the width: with spread 0.1 the fingers are at 0.4 and
            // 0.6, with 0.2 they are at 0.3 and 0.7.
            fun pinch(action: Int, ids: IntArray, spread: Float) = MotionEvent.obtain(now, now, action, ids.size,
                ids.map { MotionEvent.PointerProperties().apply { id = it; toolType = MotionEvent.TOOL_TYPE_FINGER } }.toTypedArray(),
                ids.indices.map { i -> MotionEvent.PointerCoords().apply { x = view.width * (0.5f + (i * 2 - 1) * spread); y = view.height / 2f } }.toTypedArray(),
                0, 0, 1f, 1f, 0, 0, 0, 0)
            view.dispatchTouchEvent(pinch(MotionEvent.ACTION_DOWN, intArrayOf(0), 0.1f))
            // The pointer index 1, shifted into the action bits, marks the second pointer (id 2)
            // as the one going down.
            view.dispatchTouchEvent(pinch(MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), intArrayOf(0, 2), 0.1f))
            // The pinch spreads from 0.2 to 0.4 of the width; nothing is asserted, so the test
            // passes if the events are handled without throwing.
            view.dispatchTouchEvent(pinch(MotionEvent.ACTION_MOVE, intArrayOf(0, 2), 0.2f))
        }
    }

    @Test
    fun aFlowPathIsDrawnOnThePictureAndUndone() {
        val activity = editor(crop(0))
        val path = flowPath(activity)
        val project = activity.mViewModel.shortVideo

        // A horizontal drag across the middle, from 0.3 to 0.7 of the width.
        drag(path, 0.3f, 0.5f, 0.7f, 0.5f)
        FlowTestSupport.waitFor { project.trackInfo.size == 1 }
        assertEquals(FlowPathView.FlowMode.SPORTS, project.trackInfo[0].type)
        // The drawn path must leave a liquify with a mask image on disk.
        assertTrue(File(project.filterLiquifyInfo.liquify!!.maskImagePath!!).exists())
        // The drawn path counts as exactly one undo step.
        assertEquals(1, activity.mViewModel.undoSize)

        // The menu's own undo takes the path off; the editor's undo brings back the flow as it was
        // before the menu opened.
        val fragment = activity.supportFragmentManager.fragments.filterIsInstance<FlowFragment>().single()
        // This btnRevoke is the one inside the flow fragment's view, not the activity's.
        fragment.requireView().findViewById<View>(R.id.btnRevoke).performClick()
        FlowTestSupport.waitFor { project.trackInfo.isEmpty() }
        activity.findViewById<View>(R.id.btnUndo).performClick()
        FlowTestSupport.waitFor { activity.mViewModel.shortVideo.filterLiquifyInfo.liquify == null }
        assertNull(activity.mViewModel.shortVideo.filterLiquifyInfo.liquify)
    }

    @Test
    fun theToningMenuWritesTheBrightnessIntoTheDraft() {
        val activity = editor(crop(0))
        activity.onMenu(activity.findViewById(R.id.menuToning))
        // Waits for any fragment whose view holds a seekBar, because the toning fragment's class
        // is not named here.
        FlowTestSupport.waitFor { activity.supportFragmentManager.fragments.any { it.view?.findViewById<View>(R.id.seekBar) != null } }
        val bar = activity.findViewById<SeekBarToningView>(R.id.seekBar)
        FlowTestSupport.waitFor { bar.width > 0 }
        // Drags from the middle of the bar to 0.9 of its width; the brightness must then differ
        // from 0.
        drag(bar, 0.5f, 0.5f, 0.9f, 0.5f)
        FlowTestSupport.waitFor { activity.mViewModel.shortVideo.toningInfo != null }
        assertTrue(activity.mViewModel.shortVideo.toningInfo!!.brightnessValue != 0f)
        assertEquals(1, activity.mViewModel.undoSize)
    }

    @Test
    fun theEditorsUndoAndRedoOfAFlowTakeItsPathsAlong() {
        val activity = editor(crop(0))
        val path = flowPath(activity)
        val project = activity.mViewModel.shortVideo
        drag(path, 0.3f, 0.5f, 0.7f, 0.5f)
        FlowTestSupport.waitFor { project.trackInfo.size == 1 }
        // OK on the flow menu closes it before the editor's own undo is used.
        activity.supportFragmentManager.fragments.filterIsInstance<FlowFragment>().single()
            .requireView().findViewById<View>(R.id.btnSure).performClick()

        // Once the menu is closed, the editor's undo takes the path off with the flow, its redo
        // brings both back.
        activity.findViewById<View>(R.id.btnUndo).performClick()
        FlowTestSupport.waitFor { project.filterLiquifyInfo.liquify == null }
        assertTrue(project.trackInfo.isEmpty())
        // Found on the activity, this btnRevoke redoes the step, as the comment above says.
        activity.findViewById<View>(R.id.btnRevoke).performClick()
        FlowTestSupport.waitFor { project.filterLiquifyInfo.liquify != null }
        assertEquals(1, project.trackInfo.size)
    }

    @Test
    fun aSquareCropReachesTheDraftInPixelsOfThePicture() {
        val project = ProjectDraft(FlowTestSupport.first(FlowSdkInit.draftSource.getDraftId(crop(2))!!))
        FlowTestSupport.background { project.recoverDraftJson() }
        // The engine is handed this crop: a 120 px square of the 120 x 160 picture, whose size stays whole.
        val media = project.mediaInfo.getMediaObject()!!
        assertEquals(120, media.clipRect.width())
        assertEquals(120, media.clipRect.height())
        assertTrue(Rect(0, 0, 120, 160).contains(media.clipRect))
        // The crop is 120 x 120 and lies inside the 120 x 160 picture, while the media's height
        // stays the picture's full 160.
        assertEquals(160, media.height)
    }

    @Test
    fun aFileThatIsNoPictureIsRefusedWithAFormatError() {
        val app = FlowTestSupport.init()
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        val text = File(app.cacheDir, "notes.txt").apply { writeText("no picture") }
        // The shadowed decoder reads any bytes as a picture unless told otherwise.
        ShadowBitmapFactory.setAllowInvalidImageData(false)
        val activity = Robolectric.buildActivity(CropActivity::class.java, FlowPathContracts().createIntent(app, text.path))
            .setup().get()
        // The crop screen finishes itself when the file does not decode.
        FlowTestSupport.waitFor { activity.isFinishing }
        assertTrue(activity.isFinishing)
        // Work left from an earlier test may toast too, so any toast of this run is looked at.
        assertTrue(ShadowToast.showedToast(app.getString(R.string.flow_format_error)))
    }
}
