/*
 * Lets the user pick a packaged video effect from paged categories, apply or remove it on the
 * shared short-video draft, and record an undo step. init wires up the buttons and loading view
 * and builds the title strip. It then either reuses the sort list cached in the activity-scoped
 * EffectViewModel or requests it; when sort data arrives, the pager is built and the previous
 * selection is restored. Category pages call back through OnCategoryListener: onCategory unzips an
 * effect on the IO dispatcher when needed, then setEffect writes it into
 * mFlowViewModel.shortVideo.effectInfo, restarts the preview and passes an undo record to
 * onModifyDraft. Once mIsModify is set, later changes pass null instead of a new record.
 */
package com.dalrivio.veflow.ui.fragment

import android.view.View
import android.widget.ImageView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.bumptech.glide.Glide
import com.alvaza.base.lib.utils.FileUtils
import com.dalrivio.common.helper.init
import com.dalrivio.common.helper.log
import com.lannovo.widget.loading.CustomLoadingView
import com.dalrivio.veflow.R
import com.dalrivio.veflow.bean.Sort
import com.dalrivio.veflow.bean.config.CategoryConfig
import com.dalrivio.veflow.bean.data.CategoryInfo
import com.dalrivio.veflow.bean.data.EffectInfo
import com.dalrivio.veflow.bean.info.EffectUndo
import com.dalrivio.veflow.bean.type.ProjectDraftEffect
import com.dalrivio.veflow.entry.FlowSdkInit
import com.dalrivio.veflow.listener.OnCategoryListener
import com.dalrivio.veflow.ui.adapter.FragmentPagerAdapter
import com.dalrivio.veflow.ui.adapter.TitleAdapter
import com.dalrivio.veflow.utils.FlowPathUtils
import com.dalrivio.veflow.viewmodel.EffectViewModel
import com.dalrivio.veflow.widget.dialog.EffectDialog
import java.io.IOException
import java.util.ArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * @Description:    Packet effect selection Fragment
 */
class EffectFragment : BaseFlowFragment(), OnCategoryListener {
    /**
     * Null until initPager gets a non-empty list; it is rebuilt on each sort delivery and released
     * in onDestroyView.
     */
    private var mPagerAdapter: FragmentPagerAdapter? = null
    /**
     * Created in initSort, which init calls before registering any observer or calling
     * restoreSelected, so every later use finds it set.
     */
    private lateinit var mTitleAdapter: TitleAdapter
    /**
     * Kept so that showDialog can refuse to open a second dialog while one is still showing.
     */
    private var mEffectDialog: EffectDialog? = null

    /**
     * Scoped to the activity, so the sort list outlives this fragment's view and the cached-data
     * branch in init can reuse it.
     */
    private val mEffectViewModel: EffectViewModel by lazy {
        ViewModelProvider(requireActivity())[EffectViewModel::class.java]
    }

    override fun init() {
        val flowConfig = FlowSdkInit.flowConfig
        initView()
        initSort()

        mFlowViewModel.mPlayStatue.observe(viewLifecycleOwner) { isPlay ->
            requireView().findViewById<ImageView>(R.id.btnPlay)
                .setImageResource(if (isPlay) R.drawable.flow_ic_pause else R.drawable.flow_ic_play)
        }

        mEffectViewModel.sortLiveData.observe(viewLifecycleOwner) {
            // On success the list is copied, cached in the view model, paged and restored; on
            // failure the loading view stays visible and shows the exception's string form.
            it.getOrNull()?.let { sortList ->
                val list = ArrayList(sortList)
                mEffectViewModel.setDataList(list)
                initPager(list)
                restoreSelected()
                requireView().findViewById<CustomLoadingView>(R.id.loading).visibility = View.GONE
            } ?: it.let { e ->
                requireView().findViewById<CustomLoadingView>(R.id.loading).visibility =
                    View.VISIBLE
                val errorMsg = e.exceptionOrNull().toString()
                requireView().findViewById<CustomLoadingView>(R.id.loading).loadError(errorMsg)
            }
        }

        // Check if cached data exists
        val dataList = mEffectViewModel.getDataList()
        // A non-empty cache builds the pager at once with no request; otherwise refresh is called
        // with the SDK's minimum effect version as a string.
        if (dataList.size > 0) {
            initPager(dataList)
            restoreSelected()
            requireView().findViewById<CustomLoadingView>(R.id.loading).visibility = View.GONE
        } else {
            mEffectViewModel.refresh(flowConfig.minVerEffect.toString())
        }
    }

    private fun initView() {
        requireView().findViewById<ImageView>(R.id.btnSure).setOnClickListener {
            onBackPressed()
        }

        // Toggles playback through the host listener according to the editor's current state, and
        // does nothing if no listener is attached.
        requireView().findViewById<ImageView>(R.id.btnPlay).setOnClickListener {
            mListener?.run {
                if (getEditorView().isPlaying) {
                    onVideoPause()
                } else {
                    onVideoStart()
                }
            }
        }

        // The none button starts with the pressed image and disabled, which means no effect is
        // applied; restoreSelected and setEffect enable it once an effect exists.
        requireView().findViewById<ImageView>(R.id.ivNone)
            .setImageResource(R.drawable.flow_ic_none_p)
        requireView().findViewById<ImageView>(R.id.ivNone).isEnabled = false
        requireView().findViewById<ImageView>(R.id.ivNone).setOnClickListener {
            setEffect(null)
        }
        requireView().findViewById<CustomLoadingView>(R.id.loading).setHideCancel(true)
        requireView().findViewById<CustomLoadingView>(R.id.loading)
            .setListener(object : com.lannovo.widget.loading.CustomLoadingView.OnCustomLoadingListener {
                override fun reloadLoading(): Boolean {
                    // The retry path calls refresh without the minVerEffect argument that init
                    // passes.
                    mEffectViewModel.refresh()
                    return true
                }

                override fun onCancel() {
                    onBackPressed()
                }
            })
    }

    /**
     * Initialize category
     */
    private fun initSort() {
        mTitleAdapter = TitleAdapter(mEffectViewModel.getDataList())
        // The pager scrolls smoothly to the tapped title; onPageSelected then sets the same check
        // again.
        mTitleAdapter.setOnItemClickListener { _, _, position ->
            requireView().findViewById<ViewPager2>(R.id.viewpager).setCurrentItem(position, true)
            mTitleAdapter.setCheck(position)
        }
        init(
            requireView().findViewById<RecyclerView>(R.id.rvSort),
            mTitleAdapter,
            requireContext(),
            0
        )
    }

    /**
     * Initialize ViewPage with category data
     *
     * @param sortList category list
     */
    private fun initPager(sortList: List<Sort>) {
        // With an empty list no adapter is set and the title strip keeps its visibility.
        if (sortList.isEmpty())
            return
        // With exactly one category the pages get CategoryConfig(true) and both the title strip
        // and the none button are hidden; for example, size 1 gives GONE and size 3 gives VISIBLE.
        val visibility: Int = if (sortList.size == 1) {
            mPagerAdapter = FragmentPagerAdapter(
                childFragmentManager,
                sortList,
                this,
                lifecycle,
                CategoryConfig(true)
            )
            View.GONE
        } else {
            mPagerAdapter = FragmentPagerAdapter(
                childFragmentManager,
                sortList,
                this,
                lifecycle,
                CategoryConfig()
            )
            View.VISIBLE
        }
        requireView().findViewById<RecyclerView>(R.id.rvSort).visibility = visibility
        requireView().findViewById<ImageView>(R.id.ivNone).visibility = visibility

        requireView().findViewById<ViewPager2>(R.id.viewpager).adapter = mPagerAdapter
        requireView().findViewById<ViewPager2>(R.id.viewpager).offscreenPageLimit = 2  //Number of pre-loaded pages
        // Keeps the title check, the strip's scroll position and the adapter's checked fragment in
        // step with the visible page.
        requireView().findViewById<ViewPager2>(R.id.viewpager)
            .registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    mTitleAdapter.setCheck(position)
                    requireView().findViewById<RecyclerView>(R.id.rvSort).scrollToPosition(position)
                    mPagerAdapter?.setCheckFragment(position)
                }
            })
    }

    /**
     * Locate the last selected material
     */
    private fun restoreSelected() {
        // Acts only when the draft already has an effect; otherwise the pager stays on its first
        // page and the none button stays disabled.
        val effectInfo = mFlowViewModel.shortVideo.effectInfo
        effectInfo?.let {
            // Posted so that it runs after the pager has taken its new adapter; setCheck looks up
            // the sort id, and the resulting lastCheck index drives both the strip and the pager
            // without animation.
            requireView().findViewById<ViewPager2>(R.id.viewpager).post {
                mTitleAdapter.setCheck(it.sort.id)
                val index = mTitleAdapter.lastCheck
                requireView().findViewById<RecyclerView>(R.id.rvSort).scrollToPosition(index)
                requireView().findViewById<ViewPager2>(R.id.viewpager).setCurrentItem(index, false)
                requireView().findViewById<ImageView>(R.id.ivNone)
                    .setImageResource(R.drawable.flow_ic_none_n)
                requireView().findViewById<ImageView>(R.id.ivNone).isEnabled = true
            }
        }
    }

    /**
     * Set effect
     */
    internal fun setEffect(effectInfo: EffectInfo?) {
        // Holds the id of the previously applied effect, read before the new one is stored, so
        // that isSameData compares old against new.
        val data: String?
        val undo = if (effectInfo != null) {
            effectInfo.registered()
            requireView().findViewById<ImageView>(R.id.ivNone)
                .setImageResource(R.drawable.flow_ic_none_n)
            requireView().findViewById<ImageView>(R.id.ivNone).isEnabled = true

            //It can only be overwritten if it is downloaded
            if (FlowPathUtils.isDownload(effectInfo.localPath)) {
                // The undo title says increase when no effect existed before and replace when one
                // did.
                val title = if (mFlowViewModel.shortVideo.effectInfo == null)
                    "${getString(R.string.flow_undo_increase)} ${getString(R.string.flow_menu_effect)}"
                else
                    "${getString(R.string.flow_undo_replace)} ${getString(R.string.flow_menu_effect)}"
                val undo = saveUndo(title)
                data = mFlowViewModel.shortVideo.effectInfo?.networkData?.id
                // For example, tapping the item whose id is already applied re-applies it and then
                // opens the settings dialog.
                val isSameData = data == effectInfo.networkData.id
                // Copy the old data's settings to the new data
                effectInfo.applyAll = mFlowViewModel.shortVideo.effectInfo?.applyAll ?: false
                effectInfo.isCycle = mFlowViewModel.shortVideo.effectInfo?.isCycle ?: false
                mFlowViewModel.shortVideo.effectInfo = effectInfo
                mFlowViewModel.onRefresh(ProjectDraftEffect)
                // Selecting the same effect again opens its settings dialog
                if (isSameData)
                    showDialog()
                undo
            } else { //Undownloaded effects are not applied
                // This branch still runs the seek, restart and refresh below, and it passes a null
                // undo to onModifyDraft.
                onToast(getString(R.string.flow_not_download))
                null
            }
        } else {
            //Cancel effects
            val undo = saveUndo("${getString(R.string.flow_undo_delete)} ${getString(R.string.flow_menu_effect)}")
            // Clearing the effect puts the none button back to its pressed, disabled state.
            mFlowViewModel.shortVideo.effectInfo = null
            mFlowViewModel.onRefresh(ProjectDraftEffect)
            requireView().findViewById<ImageView>(R.id.ivNone)
                .setImageResource(R.drawable.flow_ic_none_p)
            requireView().findViewById<ImageView>(R.id.ivNone).isEnabled = false
            undo
        }
        // Every path restarts playback from position 0 and refreshes the selection marks on the
        // pages.
        mListener?.getEditorView()?.seekTo(0f)
        mListener?.onVideoStart()
        mPagerAdapter?.refreshSelected()
        mFlowViewModel.onModifyDraft(undo)
    }

    /**
     * Record operations before modification
     * @param title Name displayed in operation sheet
     * @return null means that the modification has been recorded and does not need to be recorded again
     */
    private fun saveUndo(title: String): EffectUndo? {
        // mIsModify is inherited; once it is true, each later change returns null, so only the
        // state before the first change is recorded.
        return if (mIsModify) {
            null
        } else {
            val list: MutableList<EffectInfo> = ArrayList()
            // Snapshots the current effect via onCopy; the list stays empty when no effect was
            // applied before.
            mFlowViewModel.shortVideo.effectInfo?.onCopy()?.let { list.add(it) }
            mIsModify = true
            EffectUndo(title, list)
        }
    }

    /**
     * Adjustment setting Dialog background settings
     */
    private fun showDialog() {
        if (mEffectDialog?.isShowing == true)
            return
        // The callbacks change the same EffectInfo object held by shortVideo, so the new settings
        // take effect without reassignment and are followed by a refresh.
        mFlowViewModel.shortVideo.effectInfo?.let {
            mEffectDialog = EffectDialog(
                requireContext(),
                it.applyAll,
                it.isCycle,
                applyCallback = { isAll ->
                    it.applyAll = isAll
                    mFlowViewModel.onRefresh(ProjectDraftEffect)
                },
                cycleCallback = { isCycle ->
                    it.isCycle = isCycle
                    mFlowViewModel.onRefresh(ProjectDraftEffect)
                }
            )
            mEffectDialog?.show()

        }
    }

    override fun getLayoutId(): Int {
        return R.layout.flow_fragment_effect
    }

    override fun onBackPressed(): Int {
        // Saves the draft before telling the host to close, and returns 0.
        mFlowViewModel.saveDraft()
        mListener?.onCancel()
        return 0
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the pager adapter and clears Glide's memory cache once the view is gone.
        mPagerAdapter?.release()
        Glide.get(requireActivity()).clearMemory()
    }

    companion object {
        /**
         * @return A new instance of fragment EffectFragment.
         */
        @JvmStatic
        fun newInstance() = EffectFragment()
    }

    /**
     * Verify that data has been downloaded
     */
    override fun isDownload(sort: Sort, category: CategoryInfo): Boolean {
        // Checks the unpacked effect path derived from the category's file, not the downloaded
        // archive path.
        val localPath = FlowPathUtils.getEffectPath(category.networkData.file)
        return FlowPathUtils.isDownload(localPath)
    }

    /**
     * Select item callback
     */
    override fun onCategory(sort: Sort, category: CategoryInfo, position: Int) {
        val effectInfo = EffectInfo(sort, category.networkData)
        val localPath: String? = effectInfo.localPath
        // Content that is already unpacked is applied right away; otherwise the archive at
        // downPath is unpacked into localPath first.
        if (FlowPathUtils.isDownload(localPath)) {
            //Download is complete. It can be used directly without decompression
            setEffect(effectInfo)
        } else {
            //Need to decompress and use
            val downloadPath = category.downPath
            // Both paths are required; if either is missing, only a generic error toast is shown.
            if (localPath != null && downloadPath != null) {
                //Unpack the zip file
                viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                    try {
                        FileUtils.unzip(downloadPath, localPath)
                        withContext(Dispatchers.Main) {
                            setEffect(effectInfo)
                        }
                    } catch (e: IOException) {
                        e.log("Unzip")
                    }
                }
            } else {
                onToast(getString(R.string.flow_unknown_error))
            }
        }
    }

    /**
     * Restore the last selected project
     */
    override fun getRestoreId(sort: Sort): String? {
        // Returns the applied effect's id whatever sort is passed, so that each page can mark the
        // current item.
        return mFlowViewModel.shortVideo.effectInfo?.networkData?.id
    }


}
