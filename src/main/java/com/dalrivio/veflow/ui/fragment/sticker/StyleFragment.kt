/*
 * Lets the user pick a sticker style from category pages and applies it to the video being edited.
 * The sort list comes from an activity-scoped StickerViewModel. It feeds a title strip (rvSort)
 * and a ViewPager2 of category pages, and each drives the other through click and page-change
 * callbacks. A loading view stays visible until the list arrives or shows the load error. When a
 * category is chosen, its package is unzipped if needed and its config is parsed off the main
 * thread. The style then replaces the current sticker's style, or a new whole-video sticker is
 * added, after one undo snapshot is taken.
 */
package com.dalrivio.veflow.ui.fragment.sticker

import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.alvaza.base.lib.utils.FileUtils
import com.dalrivio.common.helper.init
import com.dalrivio.common.helper.log
import com.lannovo.widget.loading.CustomLoadingView
import com.dalrivio.veflow.R
import com.dalrivio.veflow.bean.Sort
import com.dalrivio.veflow.bean.data.CategoryInfo
import com.dalrivio.veflow.bean.data.StickerInfo
import com.dalrivio.veflow.bean.info.StickerUndo
import com.dalrivio.veflow.bean.info.StyleInfo
import com.dalrivio.veflow.entry.FlowSdkInit
import com.dalrivio.veflow.helper.DragHelper
import com.dalrivio.veflow.listener.OnCategoryListener
import com.dalrivio.veflow.manager.DataManager
import com.dalrivio.veflow.manager.StyleManager
import com.dalrivio.veflow.ui.adapter.FragmentPagerAdapter
import com.dalrivio.veflow.ui.adapter.TitleAdapter
import com.dalrivio.veflow.ui.fragment.BaseFlowFragment
import com.dalrivio.veflow.utils.FlowPathUtils
import com.dalrivio.veflow.viewmodel.StickerViewModel
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class StyleFragment : BaseFlowFragment(), OnCategoryListener {

    /**
     * Scoped to the activity, so the selected sticker and the cached sort list are shared with
     * other fragments of that activity and outlive this view.
     */
    private val mStickerViewModel: StickerViewModel by lazy {
        ViewModelProvider(requireActivity())[StickerViewModel::class.java]
    }

    private var mPagerAdapter: FragmentPagerAdapter? = null

    /**
     * Assigned in initSort; restoreSelected checks isInitialized before touching it.
     */
    private lateinit var mTitleAdapter: TitleAdapter

    /**
     * initView and initSort run before the observers are attached because the observer path
     * reaches initPager and restoreSelected, which use the loading view and mTitleAdapter.
     */
    override fun init() {
        val flowConfig = FlowSdkInit.flowConfig
        initView()
        initSort()
        mStickerViewModel.currentSticker.observe(viewLifecycleOwner) {
            restoreSelected()
        }
        // On success the list is copied, cached in the view model and turned into pages. On
        // failure the loading view stays up and shows the exception's text.
        mStickerViewModel.sortLiveData.observe(viewLifecycleOwner) {
            it.getOrNull()?.let { list ->
                val sortList = ArrayList(list)
                mStickerViewModel.setDataList(sortList)
                initPager(sortList)
                restoreSelected()
                requireView().findViewById<CustomLoadingView>(R.id.loading).visibility = View.GONE
            } ?: run {
                requireView().findViewById<CustomLoadingView>(R.id.loading).visibility = View.VISIBLE
                requireView().findViewById<CustomLoadingView>(R.id.loading).loadError(it.exceptionOrNull().toString())
            }
        }
        val dataList = mStickerViewModel.getDataList()
        // A non-empty cached list, for example after the view is recreated, is shown at once with
        // no new request; otherwise a refresh is requested with the configured minimum sticker
        // version.
        if (dataList.size > 0) {
            initPager(dataList)
            restoreSelected()
            requireView().findViewById<CustomLoadingView>(R.id.loading).visibility = View.GONE
        } else {
            mStickerViewModel.refresh(flowConfig.minVerSticker.toString())
        }
    }

    private fun initSort() {
        mTitleAdapter = TitleAdapter(mStickerViewModel.getDataList()).apply {
            // Clicking a title smooth-scrolls the pager; the page-change callback in initPager
            // then also updates the highlight and the adapter's checked page.
            setOnItemClickListener { adapter, view, position ->
                requireView().findViewById<ViewPager2>(R.id.viewpager)
                    .setCurrentItem(position, true)
                setCheck(position)
            }
        }
        requireView().findViewById<RecyclerView>(R.id.rvSort).init(mTitleAdapter, requireContext(), 0)
    }

    private fun initView() {
        // The cancel button is hidden. A reload calls refresh() with no version argument, unlike
        // the first request in init.
        requireView().findViewById<CustomLoadingView>(R.id.loading).setHideCancel(true)
        requireView().findViewById<CustomLoadingView>(R.id.loading)
            .setListener(object : com.lannovo.widget.loading.CustomLoadingView.OnCustomLoadingListener {
                override fun onCancel() {
                    onBackPressed()
                }

                override fun reloadLoading(): Boolean {
                    mStickerViewModel.refresh()
                    return true
                }
            })
        // The loading view is resized to the secondary-menu height so it covers the same area as
        // the picker.
        val layoutParams = requireView().findViewById<CustomLoadingView>(R.id.loading).getLayoutParams()
        layoutParams.height = resources.getDimensionPixelSize(R.dimen.flow_two_menu_height)
        requireView().findViewById<CustomLoadingView>(R.id.loading).setLayoutParams(layoutParams)
        requireView().findViewById<CustomLoadingView>(R.id.loading).visibility = View.VISIBLE
    }

    private fun initPager(sortList: List<Sort>) {
        // With no sorts no adapter is set, so the pager stays empty.
        if (sortList.isEmpty()) {
            return
        }
        val adapter = FragmentPagerAdapter(
            childFragmentManager,
            sortList,
            this,
            lifecycle
        )
        mPagerAdapter = adapter
        requireView().findViewById<ViewPager2>(R.id.viewpager).adapter = adapter
        // Keeps two pages on each side of the current one alive, so their state survives nearby
        // swipes.
        requireView().findViewById<ViewPager2>(R.id.viewpager).offscreenPageLimit = 2
        requireView().findViewById<ViewPager2>(R.id.viewpager).registerOnPageChangeCallback(
            object : ViewPager2.OnPageChangeCallback() {
                // Keeps the title highlight, the strip's scroll position and the adapter's checked
                // page in step with the swiped page.
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    mTitleAdapter.setCheck(position)
                    requireView().findViewById<RecyclerView>(R.id.rvSort)
                        .scrollToPosition(position)
                    mPagerAdapter?.setCheckFragment(position)
                }
            }
        )
    }

    private fun restoreSelected() {
        if (!::mTitleAdapter.isInitialized) {
            return
        }
        // Posted so it runs after pending layout, once a newly set adapter can accept
        // setCurrentItem.
        requireView().findViewById<ViewPager2>(R.id.viewpager).post {
            mStickerViewModel.currentSticker.value?.let {
                // Checks the title whose sort id matches the current sticker's style, then reads
                // lastCheck back as the position for the strip and the pager.
                mTitleAdapter.setCheck(it.styleInfo?.sort?.id)
                val position = mTitleAdapter.lastCheck
                requireView().findViewById<RecyclerView>(R.id.rvSort)
                    .scrollToPosition(position)
                requireView().findViewById<ViewPager2>(R.id.viewpager)
                    .setCurrentItem(position, false)
            } ?: let {
                // With no current sticker, the selection falls back to the first category.
                mTitleAdapter.setCheck(0)
                requireView().findViewById<RecyclerView>(R.id.rvSort)?.scrollToPosition(0)
                requireView().findViewById<ViewPager2>(R.id.viewpager)
                    ?.setCurrentItem(0, false)
            }
            mPagerAdapter?.refreshSelected()
        }
    }

    /**
     * Does nothing when the style has no network file. The config is parsed on the IO dispatcher,
     * and the view model and editor are changed only on Main.
     */
    fun setSticker(info: StyleInfo) {
        info.networkData?.file?.let { path ->
            lifecycleScope.launch(Dispatchers.IO) {
                StyleManager.parsingConfig(FlowPathUtils.getStickerPath(path), info)
                withContext(Dispatchers.Main) {
                    val undoStep: StickerUndo?
                    val item = mStickerViewModel.currentSticker.value
                    if (item != null) {
                        // replace the style of the current sticker
                        undoStep = saveUndo(getString(R.string.flow_undo_replace) + " " + getString(R.string.flow_menu_sticker))
                        // The sticker is removed from the editor and inserted again so the editor
                        // uses the new style.
                        DataManager.deleteSticker(mListener?.getEditorVideo(), item)
                        item.setStyle(info)
                        DataManager.inertSticker(mListener?.getEditorVideo(), item)
                        DragHelper.refreshFrame()
                    } else {
                        // add a new sticker spanning the whole video
                        undoStep = saveUndo(getString(R.string.flow_undo_increase) + " " + getString(R.string.flow_menu_sticker) + " ")
                        StickerInfo(info).apply {
                            // A new sticker spans the full video, from 0 to the video's duration.
                            setTimeline(0f, mFlowViewModel.shortVideo.duration)
                            DataManager.inertSticker(mListener?.getEditorVideo(), this)
                            mFlowViewModel.shortVideo.stickerList.add(this)
                            mStickerViewModel.setCurrent(this)
                        }
                    }
                    mPagerAdapter?.refreshSelected()
                    mFlowViewModel.onModifyDraft(undoStep)
                }
            }
        }
    }

    fun saveUndo(message: String): StickerUndo? {
        // Only the first change made while mIsModify is false yields a snapshot. Each sticker is
        // copied with onCopy so later edits don't alter it. Later calls return null, and
        // onModifyDraft then receives null.
        if (!mIsModify) {
            val list = ArrayList<StickerInfo>().apply {
                mFlowViewModel.shortVideo.stickerList.forEach {
                    add(it.onCopy())
                }
            }
            mIsModify = true
            return StickerUndo(message, list)
        }
        return null
    }

    override fun onCategory(sort: Sort, category: CategoryInfo, position: Int) {
        val path = FlowPathUtils.getStickerPath(category.url)
        // An already extracted package is applied directly. Otherwise the downloaded zip at
        // downPath is unzipped into the sticker path first.
        if (FlowPathUtils.isDownload(path)) {
            setSticker(StyleInfo(sort, category.networkData))
            return
        }

        val zipPath = category.downPath
        if (path != null && zipPath != null) {
            lifecycleScope.launch(Dispatchers.IO) {
                try {
                    FileUtils.unzip(zipPath, path)
                    withContext(Dispatchers.Main) {
                        setSticker(StyleInfo(sort, category.networkData))
                    }
                } catch (e: IOException) {
                    // An unzip failure is only logged; no style is applied and no toast is shown.
                    e.log("Unzip")
                }
            }
        } else {
            // A missing target path or zip path can't be handled, so only a generic error toast is
            // shown.
            onToast(getString(R.string.flow_unknown_error))
        }
    }

    override fun isDownload(sort: Sort, category: CategoryInfo): Boolean {
        // A category counts as downloaded when its extracted sticker path passes isDownload, the
        // same test onCategory uses.
        return FlowPathUtils.isDownload(FlowPathUtils.getStickerPath(category.url))
    }

    override fun getRestoreId(sort: Sort): String? {
        // The sort argument is ignored; every page receives the network id of the current
        // sticker's style, or null when no sticker is selected.
        return mStickerViewModel.currentSticker.value?.styleInfo?.networkData?.id
    }

    override fun getLayoutId(): Int = R.layout.flow_fragment_sticker_style

    override fun onDestroyView() {
        super.onDestroyView()
        // The adapter is released with the view; mPagerAdapter keeps its reference until the next
        // initPager replaces it.
        mPagerAdapter?.release()
    }

    companion object {
        @JvmStatic
        fun newInstance() = StyleFragment()
    }
}
