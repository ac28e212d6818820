/*
 * Drives PictureFlowActivity's menu pages under Robolectric and checks what lands in the draft
 * held by its view model. editor() first goes through CropActivity to crop the stub picture, takes
 * the new draft id from the result, and opens the editor on that draft. menu() opens a page in the
 * fragmentMenu slot, and pickFromCatalogue taps the first item that has to be fetched from a
 * category page. Most picks must reach shortVideo and add one undo step, and OK on a page must
 * close it and raise the saved draft's update time. Steps that settle later are awaited with
 * FlowTestSupport.waitFor.
 */
package com.dalrivio.veflow

import android.Manifest
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.alvaza.models.VisualCustomFilter
import com.alvaza.utils.internal.BroadcastHelper
import com.dalrivio.veflow.bean.ProjectDraft
import com.dalrivio.veflow.bean.data.CategoryInfo
import com.dalrivio.veflow.entry.FlowIDContracts
import com.dalrivio.veflow.entry.FlowSdkInit
import com.dalrivio.veflow.helper.SdkHelper
import com.dalrivio.veflow.entry.FlowPathContracts
import com.dalrivio.veflow.ui.activity.CropActivity
import com.dalrivio.veflow.ui.activity.PictureFlowActivity
import com.dalrivio.veflow.ui.adapter.BaseInfoAdapter
import com.dalrivio.veflow.ui.adapter.CategoryAdapter
import com.dalrivio.veflow.ui.adapter.MaskAdapter
import com.dalrivio.veflow.ui.adapter.ProportionAdapter
import com.dalrivio.veflow.ui.fragment.CategoryFragment
import com.lannovo.album.api.AlbumContracts
import com.lannovo.album.api.AlbumSdkInit
import com.lannovo.album.uisdk.ui.activity.AlbumActivity
import com.valvalin.kapic.editimg.helper.FlowCustomizeCallBack
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

/**
 * The editor's menus as PictureFlowActivity opens them from its menu bar, on a draft cropped from
 * the stub picture: what is picked in a menu lands in the draft. The native libraries' loading is
 * the device's (no-op here, as in EngineManagerTest).
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.alvaza.matting", "com.alvaza.AlvaZaHelper"])
class FlowMenusTest {

    /** A draft cropped at the first proportion, opened in the editor. */
    private fun editor(): PictureFlowActivity {
        val app = FlowTestSupport.init()
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        // The crop page is started on the stub picture's path through FlowPathContracts' intent,
        // after the storage read permission has been granted.
        val crop = Robolectric.buildActivity(CropActivity::class.java, FlowPathContracts().createIntent(app, FlowTestSupport.picture()))
            .setup().get()
        val recycler = crop.findViewById<RecyclerView>(R.id.rvProportion)
        // The proportion list fills in later, so its first item is tapped only once the adapter
        // has items.
        FlowTestSupport.waitFor { (recycler.adapter?.itemCount ?: 0) > 0 }
        val proportions = recycler.adapter as ProportionAdapter
        // Position 0 picks the first proportion. Export then crops the picture and finishes the
        // page.
        proportions.getOnItemClickListener()!!.onItemClick(proportions, recycler, 0)
        crop.findViewById<View>(R.id.btnExport).performClick()
        FlowTestSupport.waitFor { crop.isFinishing }
        // The finished crop's result intent holds the new draft's id, and the editor is opened
        // with that id.
        val id = FlowPathContracts().parseResult(Activity.RESULT_OK, shadowOf(crop).resultIntent)!!
        val activity = Robolectric.buildActivity(PictureFlowActivity::class.java, FlowIDContracts().createIntent(app, id))
            .setup().get()
        // The editor has loaded the draft once the view model's draft id matches the one from the
        // crop.
        FlowTestSupport.waitFor { activity.mViewModel.shortVideo.draft.id == id }
        return activity
    }

    private fun menu(activity: PictureFlowActivity, item: Int): Fragment {
        activity.onMenu(activity.findViewById(item))
        // The page counts as open once the fragment in fragmentMenu is resumed, and the same
        // lookup then returns it.
        FlowTestSupport.waitFor { activity.supportFragmentManager.findFragmentById(R.id.fragmentMenu)?.isResumed == true }
        return activity.supportFragmentManager.findFragmentById(R.id.fragmentMenu)!!
    }

    /** Taps the first catalogue item of the menu's shown category page (downloaded from the stub server). */
    private fun pickFromCatalogue(menu: Fragment): CategoryInfo {
        var list: RecyclerView? = null
        FlowTestSupport.waitFor {
            // Of the menu's child fragments, only the resumed CategoryFragment is the page being
            // shown.
            list = menu.childFragmentManager.fragments.filterIsInstance<CategoryFragment>()
                .firstOrNull { it.isResumed }?.view?.findViewById(R.id.rvCategory)
            (list?.adapter as? CategoryAdapter)?.data?.any { it.networkData.file.startsWith("http") } == true
        }
        // The same http test as in the wait picks the position, so the item tapped is one that the
        // wait saw loaded.
        val adapter = list!!.adapter as CategoryAdapter
        val position = adapter.data.indexOfFirst { it.networkData.file.startsWith("http") }
        adapter.getOnItemClickListener()!!.onItemClick(adapter, list!!, position)
        return adapter.data[position]
    }

    @Test
    fun aFilterFromTheCatalogueReachesTheDraft() {
        val activity = editor()
        val picked = pickFromCatalogue(menu(activity, R.id.menuFilter))
        val project = activity.mViewModel.shortVideo
        // The pick settles later. The filter must carry the catalogue item's id, and its localPath
        // must exist on disk after the download.
        FlowTestSupport.waitFor { project.filterInfo != null }
        assertEquals(picked.networkData.id, project.filterInfo!!.networkData.id)
        assertTrue(java.io.File(project.filterInfo!!.localPath!!).exists())
        // One pick must add exactly one undo step.
        assertEquals(1, activity.mViewModel.undoSize)
    }

    @Test
    fun anEffectFromTheCatalogueReachesTheDraft() {
        val activity = editor()
        val picked = pickFromCatalogue(menu(activity, R.id.menuEffect))
        val project = activity.mViewModel.shortVideo
        FlowTestSupport.waitFor { project.effectInfo != null }
        assertEquals(picked.networkData.id, project.effectInfo!!.networkData.id)
        assertEquals(1, activity.mViewModel.undoSize)
    }

    @Test
    fun aMosaicIsAddedOverTheWholePicture() {
        val activity = editor()
        val menu = menu(activity, R.id.menuMosaic)
        menu.requireView().findViewById<View>(R.id.btnAdd).performClick()
        val project = activity.mViewModel.shortVideo
        FlowTestSupport.waitFor { project.mosaicList.isNotEmpty() }
        assertEquals(1, project.mosaicList.size)
        assertEquals(com.alvaza.models.DewatermarkObject.Type.mosaic, project.mosaicList[0].type)
    }

    /** Native graphics, so that only a real picture decodes (the legacy decoder sizes any file). */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aSkyFromTheCatalogueReplacesTheSky() {
        // The sky pick runs on a real decoder here. The picked sky must become the scene's
        // background media.
        val activity = editor()
        val picked = pickFromCatalogue(menu(activity, R.id.menuReplace))
        val media = activity.mViewModel.shortVideo.mediaInfo
        FlowTestSupport.waitFor { media.skyInfo != null }
        assertEquals(picked.networkData.id, media.skyInfo!!.networkData.id)
        assertEquals(1, activity.mViewModel.undoSize)
        // The catalogue's sky is a picture: it lies under the media, with no error shown.
        assertEquals(media.skyInfo!!.localPath, media.scene!!.backgroundMedia!!.mediaPath)
        // No flow_media_error toast may be shown, which means the sky picture loaded.
        assertFalse(ShadowToast.showedToast(activity.getString(R.string.flow_media_error)))
    }

    /** The draft's update time as saved in the database. */
    private fun savedTime(activity: PictureFlowActivity) =
        FlowTestSupport.first(FlowSdkInit.draftSource.getDraftId(activity.mViewModel.shortVideo.draft.id)!!).updateTime

    /** OK on a menu page: the editor is left without a menu and the draft is saved. */
    private fun okClosesAndSaves(activity: PictureFlowActivity, page: View) {
        // The saved time is read before OK. The 2 ms sleep lets a save made after it carry a
        // strictly later millisecond time.
        val before = savedTime(activity)
        Thread.sleep(2)
        page.findViewById<View>(R.id.btnSure).performClick()
        // The save settles later, so the test waits for the time to pass the earlier one before it
        // checks that the menu slot is empty.
        FlowTestSupport.waitFor { savedTime(activity) > before }
        assertNull(activity.supportFragmentManager.findFragmentById(R.id.fragmentMenu))
        assertTrue(savedTime(activity) > before)
    }

    @Test
    fun theAudioAndPictureInPictureMenusCloseWithOkAndSaveTheDraft() {
        val activity = editor()
        // Both pages are opened and confirmed in turn on one editor, and each OK must raise the
        // saved time again.
        for (item in listOf(R.id.menuAudio, R.id.menuPip)) {
            okClosesAndSaves(activity, menu(activity, item).requireView())
        }
    }

    @Test
    fun musicFromTheCatalogueIsAddedToTheDraft() {
        val activity = editor()
        // The music is picked on the list that the audio page's add opens, not on the audio page
        // itself.
        val picked = pickFromCatalogue(musicList(menu(activity, R.id.menuAudio)))
        val project = activity.mViewModel.shortVideo
        FlowTestSupport.waitFor { project.musicList.isNotEmpty() }
        // single() also requires that exactly one music entry was added.
        assertEquals(picked.networkData.id, project.musicList.single().networkData.id)
        assertEquals(1, activity.mViewModel.undoSize)
    }

    @Test
    fun anAnimationFromTheCatalogueIsSetOnThePicture() {
        val activity = editor()
        val picked = pickFromCatalogue(menu(activity, R.id.menuAnimIn))
        val media = activity.mViewModel.shortVideo.mediaInfo
        // One pick must set exactly one animation on the picture.
        FlowTestSupport.waitFor { media.getAnimSize() > 0 }
        assertEquals(1, media.getAnimSize())
        assertEquals(1, activity.mViewModel.undoSize)
    }
    /** Adds the stub picture as a collage through the collage menu and the host's album picker. */
    private fun collage(activity: PictureFlowActivity): Fragment {
        val menu = menu(activity, R.id.menuPip)
        menu.requireView().findViewById<View>(R.id.btnAdd).performClick()
        // Add on the collage page starts a picker for a result. The test checks that the picker is
        // AlbumActivity and answers it with the stub picture as the one picked item.
        val album = shadowOf(activity).nextStartedActivityForResult
        assertEquals(AlbumActivity::class.java.name, album.intent.component!!.className)
        shadowOf(activity).receiveResult(album.intent, Activity.RESULT_OK, AlbumContracts.getIntent(arrayListOf(FlowTestSupport.picture())))
        FlowTestSupport.waitFor { activity.mViewModel.shortVideo.collageList.isNotEmpty() }
        return menu
    }

    /** What the host hands in with FlowSdkInit.init: the album picker of the album part. */
    private fun hostAlbum() {
        // Both calls run before editor(), so the editor starts with the album picker and the
        // callback already in place.
        AlbumSdkInit.init(FlowTestSupport.init(), "key", null)
        SdkHelper.initCallBack(FlowCustomizeCallBack())
    }

    @Test
    fun aPictureFromTheAlbumIsLaidOverAsACollage() {
        hostAlbum()
        val activity = editor()
        collage(activity)
        // The one picked picture must make exactly one collage.
        assertEquals(1, activity.mViewModel.shortVideo.collageList.size)
    }

    @Test
    fun aDeletedCollageLeavesThePageList() {
        hostAlbum()
        val activity = editor()
        val page = collage(activity).requireView()
        val added = page.findViewById<RecyclerView>(R.id.rvAdded)
        val mask = page.findViewById<View>(R.id.menuMask)
        // The collage counts as selected once the mask hides and the first row is bound, and
        // delete needs that selection.
        FlowTestSupport.waitFor { mask.visibility == View.GONE && added.findViewHolderForAdapterPosition(0) != null }
        page.findViewById<View>(R.id.btnDelete).performClick()
        // Deleting clears the selection, so the mask shows again. After that, both the collage
        // list and the page's first row are empty.
        FlowTestSupport.waitFor { mask.visibility == View.VISIBLE }
        assertTrue(activity.mViewModel.shortVideo.collageList.isEmpty())
        assertNull(added.findViewHolderForAdapterPosition(0))
    }

    @Test
    fun aMaskFromTheCatalogueShapesTheCollage() {
        hostAlbum()
        val activity = editor()
        val registered = mutableListOf<VisualCustomFilter>()
        // Custom filters registered through BroadcastHelper are caught here so that the mask's
        // filter can be inspected afterwards.
        BroadcastHelper.getInstance().registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                registered += intent.getSerializableExtra("_custom_filter") as VisualCustomFilter
            }
        }, IntentFilter("action_register_custom_filter"))
        val menu = collage(activity)
        // The mask button opens the mask list in the collage page's topFragment slot.
        menu.requireView().findViewById<View>(R.id.btnMask).performClick()
        var list: RecyclerView? = null
        FlowTestSupport.waitFor {
            list = menu.childFragmentManager.findFragmentById(R.id.topFragment)?.view?.findViewById(R.id.rvMask)
            (list?.adapter as? MaskAdapter)?.data?.any { it.networkData.file.startsWith("http") } == true
        }
        val adapter = list!!.adapter as MaskAdapter
        val position = adapter.data.indexOfFirst { it.networkData.file.startsWith("http") }
        adapter.getOnItemClickListener()!!.onItemClick(adapter, list!!, position)
        // single() requires the one collage that collage() made.
        val collage = activity.mViewModel.shortVideo.collageList.single()
        FlowTestSupport.waitFor { collage.maskInfo != null }
        assertEquals(adapter.data[position].networkData.id, collage.maskInfo!!.networkData.id)
        assertTrue(collage.mediaObject.maskObject != null)
        // The mask's filter gets a mask input, as its config names no mask texture.
        FlowTestSupport.waitFor { registered.isNotEmpty() }
        assertTrue(registered.last().textureResources.any { it.resourceType == 2 })
    }

    /** The music list the audio page's add opens in its topFragment. */
    private fun musicList(page: Fragment): Fragment {
        // Add on the audio page opens the music list in its topFragment slot, which is returned
        // once it is resumed.
        page.requireView().findViewById<View>(R.id.btnAdd).performClick()
        FlowTestSupport.waitFor { page.childFragmentManager.findFragmentById(R.id.topFragment)?.isResumed == true }
        return page.childFragmentManager.findFragmentById(R.id.topFragment)!!
    }

    @Test
    fun musicPickedOnTheAudioPageTakesTheVolumeSet() {
        val activity = editor()
        val page = menu(activity, R.id.menuAudio)
        val list = musicList(page)
        pickFromCatalogue(list)
        val project = activity.mViewModel.shortVideo
        // The music info set on the single entry shows that the picked music was loaded into the
        // draft.
        FlowTestSupport.waitFor { project.musicList.singleOrNull()?.mMusicInfo != null }
        // The list's confirm hands back to the audio page with the music selected.
        list.requireView().findViewById<View>(R.id.btnSure).performClick()
        // The audio page is back with the music selected once its mask hides, so the volume
        // setting then applies to that music.
        FlowTestSupport.waitFor { page.requireView().findViewById<View>(R.id.menuMask).visibility == View.GONE }
        page.requireView().findViewById<View>(R.id.btnVolume).performClick()
        var bar: View? = null
        FlowTestSupport.waitFor {
            // The bar must be laid out with a width, because the touch positions below are
            // fractions of that width.
            bar = page.childFragmentManager.findFragmentById(R.id.topFragment)?.view?.findViewById(R.id.seekBar)
            (bar?.width ?: 0) > 0
        }
        // Dragged from the middle to a fifth of the bar.
        val seek = bar!!
        // Actions 0, 2 and 1 are MotionEvent's down, move and up, at 0.5, 0.3 and 0.2 of the
        // width, all at mid height.
        for ((action, x) in listOf(0 to 0.5f, 2 to 0.3f, 1 to 0.2f)) {
            seek.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, x * seek.width, seek.height / 2f, 0))
        }
        // Only the bound is checked: the mix factor ends below 50.
        assertTrue(project.musicList.single().mMusicInfo!!.mixFactor < 50)
    }

    @Test
    fun musicDeletedOnAFreshAudioPageLeavesTheDraft() {
        val activity = editor()
        val project = activity.mViewModel.shortVideo
        val first = menu(activity, R.id.menuAudio)
        val list = musicList(first)
        pickFromCatalogue(list)
        FlowTestSupport.waitFor { project.musicList.singleOrNull()?.mMusicInfo != null }
        list.requireView().findViewById<View>(R.id.btnSure).performClick()
        // Confirm on the list and then OK on the page close the audio menu, so the next open gives
        // a fresh page.
        first.requireView().findViewById<View>(R.id.btnSure).performClick()
        // Opened again: the music is selected from the page's list and deleted.
        val page = menu(activity, R.id.menuAudio).requireView()
        val added = page.findViewById<RecyclerView>(R.id.rvAdded)
        val adapter = added.adapter as BaseInfoAdapter<*>
        // Tapping row 0 selects the music. The mask must hide and the row must be bound before
        // delete is pressed.
        adapter.getOnItemClickListener()!!.onItemClick(adapter, added, 0)
        val mask = page.findViewById<View>(R.id.menuMask)
        FlowTestSupport.waitFor { mask.visibility == View.GONE }
        FlowTestSupport.waitFor { added.findViewHolderForAdapterPosition(0) != null }
        page.findViewById<View>(R.id.btnDelete).performClick()
        FlowTestSupport.waitFor { mask.visibility == View.VISIBLE }
        assertTrue(project.musicList.isEmpty())
        assertEquals(View.VISIBLE, mask.visibility)
        // The deleted music's row leaves the page's list too.
        assertNull(added.findViewHolderForAdapterPosition(0))
        // After OK saves, the draft is read back from the database. Its JSON is restored through
        // FlowTestSupport.background, and its music list must be empty as well.
        okClosesAndSaves(activity, page)
        val saved = ProjectDraft(FlowTestSupport.first(FlowSdkInit.draftSource.getDraftId(project.draft.id)!!))
        FlowTestSupport.background { saved.recoverDraftJson() }
        assertTrue(saved.musicList.isEmpty())
    }

    @Test
    fun addWhileAMosaicIsSelectedAddsAnotherOne() {
        val activity = editor()
        val menu = menu(activity, R.id.menuMosaic).requireView()
        val project = activity.mViewModel.shortVideo
        menu.findViewById<View>(R.id.btnAdd).performClick()
        // The first add leaves the new mosaic selected, shown by the hidden mask.
        FlowTestSupport.waitFor { project.mosaicList.size == 1 && menu.findViewById<View>(R.id.menuMask).visibility == View.GONE }
        // Confirm closes the style panel and leaves the new mosaic selected.
        menu.findViewById<View>(R.id.btnSure).performClick()
        // Add with the first mosaic still selected must make a second mosaic rather than replace
        // the first.
        menu.findViewById<View>(R.id.btnAdd).performClick()
        FlowTestSupport.waitFor { project.mosaicList.size == 2 }
        assertEquals(2, project.mosaicList.size)
    }
}
