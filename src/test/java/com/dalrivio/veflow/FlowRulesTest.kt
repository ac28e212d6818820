/*
 * Robolectric tests that drive the flow editor's views with synthetic touches and check the track
 * lists, undo flags and callbacks that result. The helpers build on each other: sized lays a view
 * out at 400 by 600 pixels, touch turns fractions of that size into pixel positions, and drag
 * sends one down, ten evenly spaced moves and one up. The path tests get a laid-out FlowPathView
 * from pathView. The other tests cover the mask view's reported key frames, the export dialog's
 * sliders, and a style config whose chroma key colour is not a colour.
 */
package com.dalrivio.veflow

import android.app.Activity
import android.content.Context
import android.graphics.RectF
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import androidx.test.core.app.ApplicationProvider
import com.alvaza.models.MaskObject
import com.dalrivio.veflow.bean.config.ExportConfig
import com.dalrivio.veflow.bean.info.StyleInfo
import com.dalrivio.veflow.widget.DialogExport
import com.dalrivio.veflow.widget.SeekBarListView
import com.dalrivio.veflow.widget.flowpath.FlowPathView
import com.dalrivio.veflow.widget.flowpath.FlowPathView.FlowMode
import com.dalrivio.veflow.widget.mask.CircularRender
import com.dalrivio.veflow.widget.mask.MaskView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File

/** The rules the flow editor's jobs rest on: path undo groups, clearing, masks, export choices. */
@RunWith(RobolectricTestRunner::class)
class FlowRulesTest {

    /**
     * x and y are fractions of the view's current size, so the view must already be laid out; on
     * an unsized view every event lands at 0,0. On a 400-pixel-wide view, x = 0.25 becomes 100 px.
     */
    private fun touch(view: View, action: Int, x: Float, y: Float) {
        val now = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x * view.width, y * view.height, 0))
    }

    private fun drag(view: View, x0: Float, y0: Float, x1: Float, y1: Float) {
        touch(view, MotionEvent.ACTION_DOWN, x0, y0)
        // Step i of ten sits i tenths of the way along, so from 0.2 to 0.8 step 5 is at 0.5; when
        // both ends are the same point every move repeats it, which makes the drag a tap.
        for (i in 1..10) {
            touch(view, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10)
        }
        touch(view, MotionEvent.ACTION_UP, x1, y1)
    }

    private fun sized(view: View): View {
        // Both specs are EXACTLY, so the view ends up 400 by 600 whatever it asks for; the layout
        // call then fixes the width and height that touch reads.
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 400, 600)
        return view
    }

    private fun pathView(): FlowPathView {
        FlowTestSupport.init()
        // A plain Activity, built and set up by Robolectric, serves as the view's context.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        return sized(FlowPathView(activity)) as FlowPathView
    }

    @Test
    fun undoAndRedoStayWithinTheBrushGroupOfTheMode() {
        val view = pathView()
        // The view starts in SPORTS mode: the assertion below expects this first stroke to be a
        // SPORTS track.
        drag(view, 0.2f, 0.3f, 0.8f, 0.3f)
        view.setModel(FlowMode.FREEZE)
        drag(view, 0.2f, 0.7f, 0.8f, 0.7f)
        assertEquals(listOf(FlowMode.SPORTS, FlowMode.FREEZE), view.getTrackList().map { it.type })

        // Freeze and thaw undo only their own strokes; motion paths are another group.
        view.revoke()
        assertEquals(listOf(FlowMode.SPORTS), view.getTrackList().map { it.type })
        // One SPORTS track is still listed, yet isRevoke is false, because FREEZE mode counts only
        // freeze strokes.
        assertFalse(view.isRevoke())
        view.setModel(FlowMode.SPORTS)
        // The undone freeze stroke is not offered for redo in the SPORTS group.
        assertFalse(view.isUndo())
        view.revoke()
        assertTrue(view.getTrackList().isEmpty())
        // undo puts back exactly the SPORTS stroke that the last revoke removed.
        view.undo()
        assertEquals(listOf(FlowMode.SPORTS), view.getTrackList().map { it.type })
    }

    @Test
    fun aNewRailingPointDropsTheRedoOfAnUndonePoint() {
        val view = pathView()
        view.setModel(FlowMode.RAILING)
        // Three taps place railing points at x 0.2, 0.5 and 0.8 on the same row.
        drag(view, 0.2f, 0.2f, 0.2f, 0.2f)
        drag(view, 0.5f, 0.2f, 0.5f, 0.2f)
        drag(view, 0.8f, 0.2f, 0.8f, 0.2f)
        view.revoke()
        assertTrue(view.isUndo())
        // A new point is a new action: the undone point can no longer be redone.
        drag(view, 0.5f, 0.8f, 0.5f, 0.8f)
        assertFalse(view.isUndo())
        view.undo()
        view.railingTrack()
        // railingTrack joins the points into one track of 3: the first two taps plus the new one;
        // the undone third point stays gone.
        assertEquals(listOf(3), view.getTrackList().map { it.pointFList.size })
    }

    @Test
    fun clearingErasesEveryPathAndItsUndoBringsThemBack() {
        val view = pathView()
        drag(view, 0.2f, 0.3f, 0.8f, 0.3f)
        drag(view, 0.2f, 0.6f, 0.8f, 0.6f)
        assertEquals(2, view.getTrackList().size)
        view.onEmpty()
        assertTrue(view.getTrackList().isEmpty())
        // A single revoke brings back both paths, so clearing counts as one undoable step.
        view.revoke()
        assertEquals(2, view.getTrackList().size)
        // A tap shorter than the valid range leaves no path.
        drag(view, 0.5f, 0.5f, 0.5f, 0.5f)
        assertEquals(2, view.getTrackList().size)
    }

    @Test
    fun aMaskIsMovedInShareOfTheMediaAndReported() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val view = sized(MaskView(activity, null)) as MaskView
        val frames = mutableListOf<MaskObject.KeyFrame?>()
        var downs = 0
        // downs counts touch-downs and frames keeps every reported key frame, including nulls.
        view.setListener(object : MaskView.OnMaskListener {
            override fun onDown() {
                downs++
            }

            override fun onChange(frame: MaskObject.KeyFrame?) {
                frames.add(frame)
            }
        })
        // The media fills the left half of the view; a move of a tenth of the view is a fifth of
        // the media's width.
        view.setMaskRender(CircularRender(activity).apply {
            // The second rectangle is the view's own 400 by 600 pixel area.
            init(RectF(0f, 0f, 0.5f, 1f), RectF(0f, 0f, 400f, 600f), 0)
        })
        // The drag covers 0.1 of the 400-pixel view, that is 40 px, which is 40 / 200 = 0.2 of the
        // media's width.
        drag(view, 0.25f, 0.5f, 0.35f, 0.5f)
        // The whole drag, with its ten moves, reports a single down.
        assertEquals(1, downs)
        assertEquals(0.2f, frames.last()!!.center.x, 0.001f)
        // The drag is horizontal, so the centre's y is unchanged at 0.
        assertEquals(0f, frames.last()!!.center.y, 0.001f)
        // Moving leaves the mask's width at 0.5.
        assertEquals(0.5f, view.keyFrame!!.size.width, 0.001f)
    }

    @Test
    fun theExportDialogReadsSizeAndDurationFromItsSliders() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        var config: ExportConfig? = null
        val dialog = DialogExport.Builder(activity).setListener(object : DialogExport.OnClickExportListener {
            override fun isMusic() = false
            override fun onCancel() {}
            override fun onClickExport(info: ExportConfig) {
                config = info
            }
        }).create()
        // The dialog must be shown before its views can be found.
        dialog.show()
        val sure = dialog.findViewById<Button>(R.id.btnSure)
        // Untouched: 720 and the second tick, 20 s.
        sure.performClick()
        assertEquals(720, config!!.smallestSide)
        assertEquals(20f, config!!.duration, 0.001f)

        // The sliders are laid out again at 400 by 600 so that drag fractions map onto known pixel
        // widths.
        val size = sized(dialog.findViewById<SeekBarListView>(R.id.sbSize))
        val duration = sized(dialog.findViewById<SeekBarListView>(R.id.sbDuration))
        // The size snaps to the nearest label; the duration keeps where the finger left it.
        drag(size, 0.3f, 0.5f, 0.62f, 0.5f)
        // Dragging to the far right end gives the longest duration, 120 s.
        drag(duration, 0.3f, 0.5f, 1f, 0.5f)
        sure.performClick()
        // Released at 0.62 of the slider, the size snaps to the 1080 label.
        assertEquals(1080, config!!.smallestSide)
        assertEquals(120f, config!!.duration, 0.001f)
    }

    @Test
    fun aStickerStyleWhoseKeyColourCannotBeReadStillLoads() {
        val dir = File(ApplicationProvider.getApplicationContext<Context>().cacheDir, "style").apply { mkdirs() }
        // One chroma-blended video entry whose chroma_key_color value is not a colour.
        File(dir, "config.json").writeText("{\"ver\": 1, \"asset_type\": \"video\", \"videos\": [{\"blend_mode\": \"chroma\"," +
                " \"url\": \"v.mp4\", \"chroma_key_color\": \"greenish\", \"merged_with_alpha\": true}]}")
        val style = StyleInfo(null, null)
        style.parsingConfig(dir.path)
        // Parsing still fills the video info and records the folder as the style's local path.
        assertTrue(style.styleVideoInfo != null)
        assertEquals(dir.path, style.localPath)
    }
}
