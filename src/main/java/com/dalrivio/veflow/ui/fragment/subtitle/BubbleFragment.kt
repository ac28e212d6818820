/*
 * Hosts the bubble subtitle picker, made of a horizontal category strip and a ViewPager2 of
 * category pages, both built from the sort list held in the Activity-scoped SubtitleViewModel. At
 * start it reuses a cached list or asks the view model to refresh. It rebuilds the pager and
 * reselects the tab whenever the list or the current subtitle changes. Picking a category first
 * makes sure its package is unzipped, then parses its style config on the IO dispatcher. Back on
 * the main thread it snapshots the subtitles for undo, applies the bubble and reports the draft
 * change.
 */
package com.dalrivio.veflow.ui.fragment.subtitle

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.alvaza.base.lib.utils.FileUtils
import com.dalrivio.common.helper.init
import com.dalrivio.common.helper.log
import com.dalrivio.veflow.R
import com.dalrivio.veflow.bean.Sort
import com.dalrivio.veflow.bean.config.CategoryConfig
import com.dalrivio.veflow.bean.data.CategoryInfo
import com.dalrivio.veflow.bean.data.SubtitleInfo
import com.dalrivio.veflow.bean.info.StyleInfo
import com.dalrivio.veflow.bean.info.SubtitleUndo
import com.dalrivio.veflow.entry.FlowSdkInit
import com.dalrivio.veflow.helper.DragHelper
import com.dalrivio.veflow.listener.OnCategoryListener
import com.dalrivio.veflow.manager.StyleManager
import com.dalrivio.veflow.ui.adapter.FragmentPagerAdapter
import com.dalrivio.veflow.ui.adapter.TitleAdapter
import com.dalrivio.veflow.ui.fragment.BaseFlowFragment
import com.dalrivio.veflow.utils.FlowPathUtils
import com.dalrivio.veflow.viewmodel.SubtitleViewModel
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BubbleFragment : BaseFlowFragment(), OnCategoryListener {
    private val mSubtitleViewModel: SubtitleViewModel by lazy { //只获取当前Activity的ViewModel
        ViewModelProvider(requireActivity()).get(SubtitleViewModel::class.java)
    }
    private lateinit var mTitleAdapter: TitleAdapter
    private var mPagerAdapter: FragmentPagerAdapter? = null
    override fun getLayoutId(): Int = R.layout.flow_fragment_subtitle_bubble

    /**
     * initSort runs before any observer, so mTitleAdapter is set before restoreSelected can be
     * reached. When the cached list is empty, the refreshed list arrives later through the
     * bubbleLiveData observer.
     */
    override fun init() {
        val config = FlowSdkInit.flowConfig
        initSort()
        mSubtitleViewModel.currentSubtitle.observe(viewLifecycleOwner) {
            restoreSelected()
        }
        // The value is a Result. On success a fresh ArrayList copy is stored in the view model and
        // used for the pager. On failure the exception text is shown as a toast.
        mSubtitleViewModel.bubbleLiveData.observe(viewLifecycleOwner) { list ->
            list.getOrNull()?.let {
                val listData = ArrayList(it)
                mSubtitleViewModel.setDataList(listData)
                initPager(listData)
                restoreSelected()
            } ?: run {
                onToast("${list.exceptionOrNull()}")
            }
        }
        val dataList = mSubtitleViewModel.getDataList()
        if (dataList.isNotEmpty()) {
            initPager(dataList)
            restoreSelected()
        } else
            mSubtitleViewModel.refresh(config.minVerSubtitle.toString())
    }


    private fun initSort() {
        mTitleAdapter = TitleAdapter(mSubtitleViewModel.getDataList())
        mTitleAdapter.setOnItemClickListener { _, _, position ->
            requireView().findViewById<ViewPager2>(R.id.viewpager).setCurrentItem(position, true)
            mTitleAdapter.setCheck(position)
        }
        requireView().findViewById<RecyclerView>(R.id.rvSort).init(mTitleAdapter, requireContext(), 0)
    }

    private fun initPager(sortList: List<Sort>) {
        // An empty list returns early and leaves any earlier pager adapter attached.
        if (sortList.isEmpty()) return
        mPagerAdapter = FragmentPagerAdapter(
            childFragmentManager, sortList, this, lifecycle, CategoryConfig(
                spanCount = 5,
            )
        )
        val viewPager = requireView().findViewById<ViewPager2>(R.id.viewpager)
        viewPager.adapter = mPagerAdapter
        // Keeps up to two pages on each side of the current one alive.
        viewPager.offscreenPageLimit = 2
        requireView().findViewById<ViewPager2>(R.id.viewpager)
            .registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                // Keeps the tab check, the strip scroll position and the adapter's checked page in
                // step when the user swipes.
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    mTitleAdapter.setCheck(position)
                    requireView().findViewById<RecyclerView>(R.id.rvSort).scrollToPosition(position)
                    mPagerAdapter?.setCheckFragment(position)
                }
            })
    }

    private fun restoreSelected() {
        if (this::mTitleAdapter.isInitialized) {
            // Posting defers the selection until the pager has processed pending layout. For
            // example, if the current subtitle's sort id matches the tab at index 3, lastCheck
            // becomes 3 and both views jump there without animation. With no current subtitle,
            // index 0 is used.
            requireView().findViewById<ViewPager2>(R.id.viewpager).post {
                mSubtitleViewModel.currentSubtitle.value?.let {
                    mTitleAdapter.setCheck(it.styleInfo?.sort?.id)
                    val index = mTitleAdapter.lastCheck
                    requireView().findViewById<RecyclerView>(R.id.rvSort).scrollToPosition(index)
                    requireView().findViewById<ViewPager2>(R.id.viewpager)
                        .setCurrentItem(index, false)
                } ?: run {
                    mTitleAdapter.setCheck(0)
                    requireView().findViewById<RecyclerView>(R.id.rvSort).scrollToPosition(0)
                    requireView().findViewById<ViewPager2>(R.id.viewpager)
                        .setCurrentItem(0, false)
                }
                mPagerAdapter?.refreshSelected()
            }
        }
    }

    /**
     * A category counts as downloaded when the local subtitle path derived from its url passes
     * FlowPathUtils.isDownload.
     */
    override fun isDownload(sort: Sort, category: CategoryInfo): Boolean {
        return FlowPathUtils.isDownload(FlowPathUtils.getSubtitlePath(category.url))
    }


    /**
     * Content already on disk is applied at once. Otherwise downPath is unzipped into the resolved
     * path on the IO dispatcher before applying. An IOException is only logged, so the user sees
     * no change. A null path or downPath shows the unknown error toast instead.
     */
    override fun onCategory(sort: Sort, category: CategoryInfo, position: Int) {
        val url = FlowPathUtils.getSubtitlePath(category.url)
        if (FlowPathUtils.isDownload(url)) {
            setSubtitle(StyleInfo(sort, category.networkData))
        } else {
            val file = category.downPath
            if (url != null && file != null) {
                lifecycleScope.launch(Dispatchers.IO) {
                    try {
                        FileUtils.unzip(file, url)
                        withContext(Dispatchers.Main) {
                            setSubtitle(StyleInfo(sort, category.networkData))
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

    private fun setSubtitle(styleInfo: StyleInfo) {
        // Does nothing when no subtitle is currently selected.
        mSubtitleViewModel.currentSubtitle.value?.let { subtitleInfo ->
            lifecycleScope.launch(Dispatchers.IO) {
                // Falls back to text_sample.zip when the style carries no network file.
                val assetPath = styleInfo.networkData?.file ?: "text_sample.zip"
                val configPath = FlowPathUtils.getSubtitlePath(assetPath)
                StyleManager.parsingConfig(configPath, styleInfo)
                withContext(Dispatchers.Main) {
                    // The undo snapshot is taken before setBubble, so it holds the subtitles as
                    // they were before the change.
                    val undo = saveUndo(getString(R.string.flow_undo_replace) + " " + getString(R.string.flow_menu_subtitle))
                    DragHelper.unRegisteredCaption()
                    subtitleInfo.setBubble(styleInfo)
                    // Auto-size captions are refreshed and their drag frame redrawn; other
                    // captions are switched over to the DragHelper receiver.
                    if (subtitleInfo.captionExtObject.isAutoSize) {
                        subtitleInfo.captionExtObject.refresh(true, false)
                        DragHelper.refreshFrame()
                    } else {
                        subtitleInfo.captionExtObject.cutoverCaption(DragHelper.getReceiver())
                    }
                    mPagerAdapter?.refreshSelected()
                    mFlowViewModel.onModifyDraft(undo)
                }
            }
        }
    }

    /**
     * Deep-copies every subtitle with onCopy, but only while mIsModify is false or when modify is
     * passed as true. After the first snapshot it returns null, so later onModifyDraft calls
     * receive null.
     */
    private fun saveUndo(name: String, modify: Boolean = false): SubtitleUndo? {
        if (!mIsModify || modify) {
            val subtitleList = ArrayList<SubtitleInfo>()
            mFlowViewModel.shortVideo.subtitleList.forEach {
                subtitleList.add(it.onCopy())
            }
            mIsModify = true
            return SubtitleUndo(name, subtitleList)
        }
        return null
    }


    /**
     * Returns the network id of the current subtitle's style whatever sort is passed, or null when
     * nothing is selected.
     */
    override fun getRestoreId(sort: Sort): String? {
        return mSubtitleViewModel.currentSubtitle.value?.styleInfo?.networkData?.id
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The pager adapter is released after the view is torn down. It is rebuilt by initPager on
        // the next init.
        mPagerAdapter?.release()
    }

    companion object {
        @JvmStatic
        fun newInstance(): BubbleFragment {
            return BubbleFragment()
        }
    }
}
