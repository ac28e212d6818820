/*
 * Opens a new draft of FlowTestSupport's picture in PictureFlowActivity and drives its caption and
 * sticker menus through their fragments. editor makes the draft through a FlowViewModel and
 * launches the editor on its id. shown finds the resumed fragment a menu opens, and saved reads
 * the draft back from disk after a menu has saved it. The tests compare the view model's caption
 * or sticker with the saved one, or with the style a menu applied.
 */
package com.dalrivio.veflow

import android.Manifest
import android.view.View
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.dalrivio.veflow.bean.ProjectDraft
import com.dalrivio.veflow.entry.FlowIDContracts
import com.dalrivio.veflow.entry.FlowSdkInit
import com.dalrivio.veflow.ui.activity.PictureFlowActivity
import com.dalrivio.veflow.ui.fragment.CategoryFragment
import com.dalrivio.veflow.ui.fragment.StickerFragment
import com.dalrivio.veflow.ui.fragment.SubtitleFragment
import com.dalrivio.veflow.ui.fragment.subtitle.StyleInfoFragment
import com.dalrivio.veflow.viewmodel.FlowViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The caption and sticker menus of the editor, opened from its menu bar on a new draft. */
@RunWith(RobolectricTestRunner::class)
class CaptionStickerTest {

    /** A new draft of the stub picture open in the editor. */
    private fun editor(): PictureFlowActivity {
        val app = FlowTestSupport.init()
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        val model = FlowViewModel()
        // The view model's draft gets a positive id asynchronously, and that id is what the
        // editor's intent carries.
        model.setMediaPath(FlowTestSupport.picture())
        FlowTestSupport.waitFor { model.shortVideo.draft.id > 0 }
        val id = model.shortVideo.draft.id
        val activity = Robolectric.buildActivity(PictureFlowActivity::class.java, FlowIDContracts().createIntent(app, id))
            .setup().get()
        // The editor loads the draft by id into its own view model; the test waits until it holds
        // that same id.
        FlowTestSupport.waitFor { activity.mViewModel.shortVideo.draft.id == id }
        return activity
    }

    private fun <T : Fragment> find(fm: FragmentManager, type: Class<T>): T? =
        fm.fragments.firstNotNullOfOrNull {
            if (type.isInstance(it) && it.isResumed) type.cast(it) else if (it.isAdded) find(it.childFragmentManager, type) else null
        }

    /** The resumed fragment of [type] once the editor shows it. */
    private fun <T : Fragment> shown(activity: PictureFlowActivity, type: Class<T>): T {
        // Polls until the fragment is resumed, then searches once more to return it.
        FlowTestSupport.waitFor { find(activity.supportFragmentManager, type) != null }
        return find(activity.supportFragmentManager, type)!!
    }

    /** The editor's draft as saved on disk. */
    private fun saved(activity: PictureFlowActivity): ProjectDraft {
        val id = activity.mViewModel.shortVideo.draft.id
        // Looks up the stored draft by the editor's id, builds a ProjectDraft from it and runs
        // recoverDraftJson in the background before its lists are read. Each call reads afresh, so
        // every poll sees the current save.
        val project = ProjectDraft(FlowTestSupport.first(FlowSdkInit.draftSource.getDraftId(id)!!))
        FlowTestSupport.background { project.recoverDraftJson() }
        return project
    }

    @Test
    fun aCaptionTypedInTheSubtitleMenuIsSavedWithItsBoldStyle() {
        val activity = editor()
        activity.onMenu(activity.findViewById(R.id.menuSubtitle))
        val menu = shown(activity, SubtitleFragment::class.java).requireView()
        // A draft without captions gets a new one as the menu opens, the keyboard up to type it.
        FlowTestSupport.waitFor { activity.mViewModel.shortVideo.subtitleList.size == 1 }
        // The text goes into editInput, and btnHide is pressed before the style menu opens.
        activity.findViewById<EditText>(R.id.editInput).setText("Lake at dawn")
        activity.findViewById<View>(R.id.btnHide).performClick()
        menu.findViewById<View>(R.id.btnStyle).performClick()
        shown(activity, StyleInfoFragment::class.java).requireView().findViewById<View>(R.id.btnBold).performClick()
        // The first back closes the style menu, the second saves the draft and leaves.
        menu.findViewById<View>(R.id.btnSure).performClick()
        menu.findViewById<View>(R.id.btnSure).performClick()
        // The save follows the second btnSure, so the stored draft is polled until the caption
        // appears.
        FlowTestSupport.waitFor { saved(activity).subtitleList.size == 1 }

        val caption = saved(activity).subtitleList.single().captionExtObject
        assertEquals("Lake at dawn", caption.text)
        // The saved caption's captionItem must exist and carry the bold flag set through btnBold.
        assertTrue(caption.captionItem!!.isBold)
    }

    @Test
    fun aStickerPickedInTheStickerMenuIsSavedInTheDraft() {
        val activity = editor()
        activity.onMenu(activity.findViewById(R.id.menuSticker))
        // btnAdd on the sticker menu opens a category page listing stickers.
        shown(activity, StickerFragment::class.java).requireView().findViewById<View>(R.id.btnAdd).performClick()
        val page = shown(activity, CategoryFragment::class.java)
        val list = page.requireView().findViewById<RecyclerView>(R.id.rvCategory)
        FlowTestSupport.waitFor { (list.adapter?.itemCount ?: 0) > 0 }
        val adapter = list.adapter as BaseQuickAdapter<*, *>
        // The click goes straight through the adapter's listener, as a tap on row 0 would.
        adapter.getOnItemClickListener()!!.onItemClick(adapter, list, 0)
        // The sticker reaches the view model first and the saved draft later, hence two separate
        // waits.
        FlowTestSupport.waitFor { activity.mViewModel.shortVideo.stickerList.size == 1 }
        FlowTestSupport.waitFor { saved(activity).stickerList.size == 1 }

        // The saved sticker must carry the same catalogue item id as the one in the view model.
        assertEquals(
            activity.mViewModel.shortVideo.stickerList[0].styleInfo!!.networkData!!.id,
            saved(activity).stickerList.single().styleInfo!!.networkData!!.id
        )
    }

    @Test
    fun aBubbleFromTheCaptionPanelStylesTheCaption() {
        val activity = editor()
        activity.onMenu(activity.findViewById(R.id.menuSubtitle))
        val menu = shown(activity, SubtitleFragment::class.java).requireView()
        FlowTestSupport.waitFor { activity.mViewModel.shortVideo.subtitleList.size == 1 }
        menu.findViewById<View>(R.id.btnBubble).performClick()
        // The panel shows in the menu's topFragment, and the bubble catalogue loads in it.
        val panel = shown(activity, com.dalrivio.veflow.ui.fragment.subtitle.SubtitleAllFragment::class.java)
        // The panel's root view must sit directly in the menu's topFragment container.
        assertEquals(menu.findViewById<View>(R.id.topFragment), panel.requireView().parent)
        val list = shown(activity, CategoryFragment::class.java).requireView().findViewById<RecyclerView>(R.id.rvCategory)
        val adapter = list.adapter as com.dalrivio.veflow.ui.adapter.CategoryAdapter
        // The test waits for an item whose file starts with http and clicks the first such item.
        FlowTestSupport.waitFor { adapter.data.any { it.networkData.file.startsWith("http") } }
        val position = adapter.data.indexOfFirst { it.networkData.file.startsWith("http") }
        adapter.getOnItemClickListener()!!.onItemClick(adapter, list, position)
        val caption = activity.mViewModel.shortVideo.subtitleList.single()
        // The style may be applied later, so the wait ends only when the caption's style id
        // matches the clicked item.
        FlowTestSupport.waitFor { caption.styleInfo?.networkData?.id == adapter.data[position].networkData.id }
        assertEquals(adapter.data[position].networkData.id, caption.styleInfo?.networkData?.id)
    }

    @Test
    fun aNewCaptionHintsFromTheSampleStyleAndTakesAPreset() {
        val activity = editor()
        activity.onMenu(activity.findViewById(R.id.menuSubtitle))
        val menu = shown(activity, SubtitleFragment::class.java).requireView()
        FlowTestSupport.waitFor { activity.mViewModel.shortVideo.subtitleList.size == 1 }
        val caption = activity.mViewModel.shortVideo.subtitleList.single().captionExtObject
        // A new caption's hint comes from the string resource flow_subtitle_hint.
        assertEquals(activity.getString(R.string.flow_subtitle_hint), caption.captionItem!!.hintContent)
        // The third preset of the style menu colours the text red.
        menu.findViewById<View>(R.id.btnStyle).performClick()
        val presets = shown(activity, StyleInfoFragment::class.java).requireView().findViewById<RecyclerView>(R.id.rvPreset)
        // All 18 presets must be listed before one is chosen; position 2 is the third.
        FlowTestSupport.waitFor { (presets.adapter?.itemCount ?: 0) == 18 }
        val adapter = presets.adapter as BaseQuickAdapter<*, *>
        adapter.getOnItemClickListener()!!.onItemClick(adapter, presets, 2)
        // The colour lands on the caption's captionItem and is polled until it equals rgb(255, 59,
        // 48).
        FlowTestSupport.waitFor { caption.captionItem!!.textColor == android.graphics.Color.rgb(255, 59, 48) }
        assertEquals(android.graphics.Color.rgb(255, 59, 48), caption.captionItem!!.textColor)
    }
}
