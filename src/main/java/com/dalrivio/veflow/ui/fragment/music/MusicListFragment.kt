/*
 * Lets the user pick one background music track for the short video being edited, either from
 * category pages or from a file chosen on the device. Sorts load through an activity-scoped
 * MusicViewModel. init reuses a cached list or asks for a refresh, and the sortLiveData observer
 * builds the pager and title strip, then restores the current choice. The pages call back through
 * OnCategoryListener, and every choice, including both picker results, ends in setMusic. setMusic
 * replaces the single entry in shortVideo.musicList, refreshes the preview and the pages, and
 * hands an undo snapshot to the draft.
 */
package com.dalrivio.veflow.ui.fragment.music

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.bumptech.glide.Glide
import com.dalrivio.common.helper.init
import com.lannovo.widget.loading.CustomLoadingView
import com.dalrivio.veflow.bean.NetworkData
import com.dalrivio.veflow.bean.Sort
import com.dalrivio.veflow.bean.config.CategoryConfig
import com.dalrivio.veflow.bean.data.CategoryInfo
import com.dalrivio.veflow.bean.data.MusicInfo
import com.dalrivio.veflow.bean.info.MusicUndo
import com.dalrivio.veflow.bean.type.ProjectDraftMusic
import com.dalrivio.veflow.entry.FlowSdkInit
import com.dalrivio.veflow.helper.SdkHelper
import com.dalrivio.veflow.listener.OnCategoryListener
import com.dalrivio.veflow.ui.adapter.FragmentPagerAdapter
import com.dalrivio.veflow.ui.adapter.TitleAdapter
import com.dalrivio.veflow.ui.fragment.BaseFlowFragment
import com.dalrivio.veflow.utils.FlowPathUtils
import com.dalrivio.veflow.utils.UriUtils
import com.dalrivio.veflow.viewmodel.MusicViewModel

import com.alvaza.base.lib.utils.FileUtils

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MusicListFragment : BaseFlowFragment(), OnCategoryListener {

    /**
     * Scoped to the activity, so the loaded sort list outlives this fragment's view and is shared
     * with anything else in the activity that uses MusicViewModel. It is lazy because
     * requireActivity cannot be called while the fragment is being constructed.
     */
    private val mMusicViewModel by lazy {
        ViewModelProvider(requireActivity())[MusicViewModel::class.java]
    }

    /**
     * Assigned in initSort, which init runs before any observer or page callback reads it. The
     * pager callback and restoreSelected both depend on it.
     */
    internal lateinit var mTitleAdapter: TitleAdapter
    /**
     * Stays null until initPager gets a non-empty list, and is replaced each time initPager builds
     * a new adapter.
     */
    private var mPagerAdapter: FragmentPagerAdapter? = null

    /**
     * Assigned in initRegisterContract. The btnLocal click launches it, so that registration has
     * to happen first.
     */
    private lateinit var mMusicContracts: ActivityResultLauncher<Array<String>>
    /**
     * Registered only when SdkHelper supplies a contract, so it stays null otherwise.
     */
    private var mMusicContracts2: ActivityResultLauncher<Void>? = null


    override fun getLayoutId(): Int {
        return com.dalrivio.veflow.R.layout.flow_fragment_music_list
    }

    /**
     * Saves the draft before notifying the listener, so the music choice is persisted before the
     * screen closes. The confirm button and the loading view's cancel both route through here.
     */
    override fun onBackPressed(): Int {
        mFlowViewModel.saveDraft()
        mListener?.onCancel()
        return 0
    }

    /**
     * Runs after the view is torn down: the page adapter is released, and Glide's memory cache for
     * the activity is cleared, since the thumbnails loaded by the pages are no longer shown.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        mPagerAdapter?.release()
        Glide.get(requireActivity()).clearMemory()
    }

    override fun initRegisterContract() {
        // registerForActivityResult has to be called before the fragment is started. OpenDocument
        // returns null when the user cancels, and that case is skipped. A picked file gets network
        // id "-30", which isDownload accepts without checking the music folder, and its localPath
        // is the absolute path resolved from the content Uri.
        mMusicContracts = registerForActivityResult(ActivityResultContracts.OpenDocument()) {
            it?.let {
                val musicInfo =
                    MusicInfo(Sort("-30"), NetworkData("本地", "-30"))
                musicInfo.localPath = UriUtils.getAbsolutePath(requireContext(), it)
                setMusic(musicInfo)
            }
        }
        SdkHelper.getMusicContracts()?.let {
            // This SDK-supplied contract returns a list of paths. A null or empty result is
            // ignored, and only the first path is used.
            mMusicContracts2 = registerForActivityResult(it) {
                if (it != null && !it.isEmpty()) {
                    val musicInfo =
                        MusicInfo(Sort("-30"), NetworkData("本地", "-30"))
                    musicInfo.localPath = it[0]
                    setMusic(musicInfo)
                }
            }
        }
    }

    /**
     * Order matters: initView wires the buttons, and initSort creates mTitleAdapter before the
     * observer can call restoreSelected or initPager. If the view model already holds sorts, for
     * example after the view is re-created, the pager is built straight away with no fetch.
     * Otherwise refresh is called with config.minVerSticker.
     */
    override fun init() {
        val config = FlowSdkInit.flowConfig
        initView()
        initSort()
        mFlowViewModel.mPlayStatue.observe(viewLifecycleOwner) {
            requireView().findViewById<ImageView>(com.dalrivio.veflow.R.id.btnPlay)
                .setImageResource(if (it) com.dalrivio.veflow.R.drawable.flow_ic_pause else com.dalrivio.veflow.R.drawable.flow_ic_play)
        }

        mMusicViewModel.sortLiveData.observe(viewLifecycleOwner) {
            // On success the list is copied into a new ArrayList, stored in the view model for
            // later re-creation, and used to build the pager before the loading view is hidden.
            it.getOrNull()?.let { sortList ->
                val list = ArrayList(sortList)
                mMusicViewModel.setDataList(list)
                initPager(list)
                restoreSelected()
                requireView().findViewById<CustomLoadingView>(com.dalrivio.veflow.R.id.loading)
                    .visibility = View.GONE
            } ?: run {
                requireView().findViewById<CustomLoadingView>(com.dalrivio.veflow.R.id.loading)
                    .visibility = View.VISIBLE
                requireView().findViewById<CustomLoadingView>(com.dalrivio.veflow.R.id.loading)
                    .loadError(it.exceptionOrNull().toString())
            }
        }
        if (mMusicViewModel.getDataList().size > 0) {
            initPager(mMusicViewModel.getDataList())
            restoreSelected()
            requireView().findViewById<CustomLoadingView>(com.dalrivio.veflow.R.id.loading).visibility =
                View.GONE
        } else {
            mMusicViewModel.refresh(config.minVerSticker.toString())
        }
    }

    /**
     * The title strip, the divider and the none button start hidden, and initPager shows them only
     * when there is more than one sort. The none button starts disabled with the flow_ic_none_p
     * image, and setMusic or restoreSelected enable it once music is set.
     */
    private fun initView() {
        requireView().findViewById<TextView>(com.dalrivio.veflow.R.id.tvTitle).text =
            getString(com.dalrivio.veflow.R.string.flow_menu_audio)
        requireView().findViewById<ImageView>(com.dalrivio.veflow.R.id.btnSure).setOnClickListener {
            onBackPressed()
        }
        // Play or pause is decided from the editor view's live isPlaying state. The icon itself is
        // updated by the mPlayStatue observer, not by this click.
        requireView().findViewById<ImageView>(com.dalrivio.veflow.R.id.btnPlay).setOnClickListener {
            mListener?.let {
                if (it.getEditorView().isPlaying) {
                    it.onVideoPause()
                } else {
                    it.onVideoStart()
                }
            }
        }

        requireView().findViewById<ImageView>(com.dalrivio.veflow.R.id.ivNone)
            .setImageResource(com.dalrivio.veflow.R.drawable.flow_ic_none_p)
        requireView().findViewById<ImageView>(com.dalrivio.veflow.R.id.ivNone).isEnabled = false
        requireView().findViewById<ImageView>(com.dalrivio.veflow.R.id.ivNone).setOnClickListener {
            setMusic(null)
        }

        requireView().findViewById<RecyclerView>(com.dalrivio.veflow.R.id.rvSort).visibility =
            View.GONE
        requireView().findViewById<ImageView>(com.dalrivio.veflow.R.id.ivNone).visibility =
            View.GONE
        requireView().findViewById<View>(com.dalrivio.veflow.R.id.localLine).visibility = View.GONE
        requireView().findViewById<LinearLayout>(com.dalrivio.veflow.R.id.llLocal).visibility =
            View.VISIBLE

        val drawable =
            ContextCompat.getDrawable(requireContext(), com.dalrivio.veflow.R.drawable.flow_ic_music_library)
        if (drawable != null) {
            // setCompoundDrawables draws nothing unless the drawable has bounds, so the intrinsic
            // size is applied first.
            drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
            requireView().findViewById<TextView>(com.dalrivio.veflow.R.id.btnLocal)
                .setCompoundDrawables(drawable, null, null, null)
        }
        requireView().findViewById<TextView>(com.dalrivio.veflow.R.id.btnLocal).setOnClickListener {
            // Both audio and video MIME types are offered, so the sound track of a video file can
            // also be picked.
            mMusicContracts.launch(arrayOf("audio/*", "video/*"))
        }

        requireView().findViewById<CustomLoadingView>(com.dalrivio.veflow.R.id.loading)
            .setHideCancel(true)
        requireView().findViewById<CustomLoadingView>(com.dalrivio.veflow.R.id.loading)
            .setListener(object :
                com.lannovo.widget.loading.CustomLoadingView.OnCustomLoadingListener {

                // Unlike the first load in init, this retry calls refresh without the
                // minVerSticker argument.
                override fun reloadLoading(): Boolean {
                    mMusicViewModel.refresh()
                    return true
                }

                override fun onCancel() {
                    onBackPressed()
                }
            })
    }

    /**
     * The adapter is built over the view model's current list, which is empty on a first load.
     * Tapping a title smooth-scrolls the pager and checks the title. The page callback then checks
     * the same position again.
     */
    private fun initSort() {
        mTitleAdapter = TitleAdapter(mMusicViewModel.getDataList())
        mTitleAdapter.setOnItemClickListener { _, _, position ->
            requireView().findViewById<ViewPager2>(com.dalrivio.veflow.R.id.viewpager).setCurrentItem(
                position,
                true
            )
            mTitleAdapter.setCheck(position)
        }
        requireView().findViewById<RecyclerView>(com.dalrivio.veflow.R.id.rvSort)
            .init(mTitleAdapter, requireContext(), 0)
    }

    /**
     * An empty list returns early, leaving any earlier adapter and visibility as they were. With
     * exactly one sort, the adapter gets CategoryConfig(true), the plain title is shown, and the
     * strip, divider and none button are hidden. With three sorts, the title is hidden and all
     * three of those views are shown.
     */
    private fun initPager(sortList: List<Sort>) {
        if (sortList.isEmpty())
            return
        mPagerAdapter = if (sortList.size == 1) {
            val categoryConfig = CategoryConfig(true)
            FragmentPagerAdapter(
                childFragmentManager,
                sortList,
                this,
                lifecycle,
                categoryConfig
            ).also {
                requireView().findViewById<TextView>(com.dalrivio.veflow.R.id.tvTitle).visibility =
                    View.VISIBLE
            }
        } else {
            FragmentPagerAdapter(childFragmentManager, sortList, this, lifecycle).also {
                requireView().findViewById<TextView>(com.dalrivio.veflow.R.id.tvTitle).visibility =
                    View.GONE
            }
        }
        requireView().findViewById<RecyclerView>(com.dalrivio.veflow.R.id.rvSort).visibility =
            if (sortList.size == 1) View.GONE else View.VISIBLE
        requireView().findViewById<View>(com.dalrivio.veflow.R.id.localLine).visibility =
            if (sortList.size == 1) View.GONE else View.VISIBLE
        requireView().findViewById<ImageView>(com.dalrivio.veflow.R.id.ivNone).visibility =
            if (sortList.size == 1) View.GONE else View.VISIBLE

        requireView().findViewById<ViewPager2>(com.dalrivio.veflow.R.id.viewpager).adapter =
            mPagerAdapter
        // Keeps up to two pages on each side of the current one alive, so nearby category lists
        // are not rebuilt while swiping.
        requireView().findViewById<ViewPager2>(com.dalrivio.veflow.R.id.viewpager).offscreenPageLimit =
            2
        // Handles swipes as well as taps, keeping the checked title, the strip's scroll position
        // and the adapter's checked page in step with the pager.
        requireView().findViewById<ViewPager2>(com.dalrivio.veflow.R.id.viewpager)
            .registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    mTitleAdapter.setCheck(position)
                    requireView().findViewById<RecyclerView>(com.dalrivio.veflow.R.id.rvSort)
                        .scrollToPosition(position)
                    mPagerAdapter?.setCheckFragment(position)
                }
            })
    }

    /**
     * Entries with id "-30", the id given to picked files, always count as downloaded. Any other
     * entry counts only if its file exists at the music path derived from networkData.file.
     */
    override fun isDownload(sort: Sort, category: CategoryInfo): Boolean {
        return category.networkData.id == "-30" || FlowPathUtils.isDownload(
            FlowPathUtils.getMusicPath(category.networkData.file)
        )
    }

    /**
     * Id "0" clears the music. Otherwise, if the file is already at musicInfo.localPath it is
     * applied at once. If not, it is copied from category.downPath to that path first, and when
     * either path is null an unknown-error toast is shown instead.
     */
    override fun onCategory(sort: Sort, category: CategoryInfo, position: Int) {
        if (category.networkData.id == "0") {//无
            setMusic(null)
        } else {
            val musicInfo = MusicInfo(sort, category.networkData)
            val path = musicInfo.localPath
            if (FlowPathUtils.isDownload(path)) {
                setMusic(musicInfo)
            } else {
                val downPath = category.downPath
                if (path == null || downPath == null) {
                    onToast(getString(com.dalrivio.veflow.R.string.flow_unknown_error))
                } else {
                    // The file copy runs on IO. setMusic touches views and the view model, so it
                    // is switched back to Main. The launch is tied to the view lifecycle, so
                    // it is dropped once the fragment's view is destroyed.
                    viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                        FileUtils.syncCopyFile(File(downPath), File(path), null)
                        withContext(Dispatchers.Main) {
                            setMusic(musicInfo)
                        }
                    }
                }
            }
        }
    }

    /**
     * The label depends on the state before the change. If music existed and null is passed, the
     * label is "increase". If music existed and a track is passed, it is "replace". If there was
     * no music, it is "delete" whatever is passed. saveUndo returns null after the first change,
     * so only the first label is kept.
     */
    internal fun setMusic(musicInfo: MusicInfo?) {
        // the undo label names the action that undoing will perform
        val undoInfo = saveUndo(
            when {
                mFlowViewModel.shortVideo.musicList.size > 0 -> if (musicInfo == null) getString(com.dalrivio.veflow.R.string.flow_undo_increase) + " " + getString(
                    com.dalrivio.veflow.R.string.flow_menu_audio
                ) else getString(com.dalrivio.veflow.R.string.flow_undo_replace) + " " + getString(
                    com.dalrivio.veflow.R.string.flow_menu_audio
                )

                else -> getString(com.dalrivio.veflow.R.string.flow_undo_delete) + " " + getString(
                    com.dalrivio.veflow.R.string.flow_menu_audio
                )
            }
        )
        // Clearing before the optional add keeps musicList at zero or one entry, which
        // getRestoreId and restoreSelected rely on when they read index 0.
        mFlowViewModel.shortVideo.musicList.clear()
        if (musicInfo != null) {
            requireView().findViewById<ImageView>(com.dalrivio.veflow.R.id.ivNone)
                .setImageResource(com.dalrivio.veflow.R.drawable.flow_ic_none_n)
            requireView().findViewById<ImageView>(com.dalrivio.veflow.R.id.ivNone).isEnabled = true
            mFlowViewModel.shortVideo.musicList.add(musicInfo)
        } else {
            requireView().findViewById<ImageView>(com.dalrivio.veflow.R.id.ivNone)
                .setImageResource(com.dalrivio.veflow.R.drawable.flow_ic_none_p)
            requireView().findViewById<ImageView>(com.dalrivio.veflow.R.id.ivNone).isEnabled = false
        }
        // The preview is refreshed with ProjectDraftMusic first. Then the pages refresh their
        // selection, which they read through getRestoreId. Last, the change is recorded with the
        // possibly null undo info.
        mFlowViewModel.onRefresh(ProjectDraftMusic)
        mPagerAdapter?.refreshSelected()
        mFlowViewModel.onModifyDraft(undoInfo)
    }

    /**
     * The sort argument is ignored. Every page gets the current track's id, or "0" when there is
     * none, which is the same id onCategory treats as "no music".
     */
    override fun getRestoreId(sort: Sort): String {
        return when {
            mFlowViewModel.shortVideo.musicList.size > 0 -> mFlowViewModel.shortVideo.musicList[0].networkData.id
            else -> "0"
        }
    }

    /**
     * Posted to the pager so it runs after the adapter just set in initPager is attached. setCheck
     * looks the title up by sort id, and lastCheck then gives its index, which both the strip and
     * the pager jump to without animation.
     */
    private fun restoreSelected() {
        if (mFlowViewModel.shortVideo.musicList.size > 0) {
            val musicInfo = mFlowViewModel.shortVideo.musicList[0]
            requireView().findViewById<ViewPager2>(com.dalrivio.veflow.R.id.viewpager).post {
                mTitleAdapter.setCheck(musicInfo.sort.id)
                val currentIndex = mTitleAdapter.lastCheck
                requireView().findViewById<RecyclerView>(com.dalrivio.veflow.R.id.rvSort)
                    .scrollToPosition(currentIndex)
                requireView().findViewById<ViewPager2>(com.dalrivio.veflow.R.id.viewpager)
                    .setCurrentItem(currentIndex, false)

                requireView().findViewById<ImageView>(com.dalrivio.veflow.R.id.ivNone)
                    .setImageResource(com.dalrivio.veflow.R.drawable.flow_ic_none_n)
                requireView().findViewById<ImageView>(com.dalrivio.veflow.R.id.ivNone).isEnabled = true
            }
        }
    }

    /**
     * mIsModify lets only the first change in this fragment produce a snapshot. It runs before
     * setMusic clears the list, so the copies made with onCopy hold the music as it was before the
     * edit. Later calls return null.
     */
    private fun saveUndo(name: String): MusicUndo? {
        if (!mIsModify) {
            val musicList = mutableListOf<MusicInfo>()
            mFlowViewModel.shortVideo.musicList.forEach {
                musicList.add(it.onCopy())
            }
            mIsModify = true
            return MusicUndo(
                name,
                musicList
            )
        }
        return null
    }

    companion object {
        @JvmStatic
        fun newInstance(): MusicListFragment {
            return MusicListFragment()
        }
    }

}
