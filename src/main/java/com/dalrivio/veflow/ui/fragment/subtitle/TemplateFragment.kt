/*
 * Shows subtitle template categories as a title strip above a ViewPager2 of pages, and applies a
 * picked template to the video being edited. init first sets up the loading view and the title
 * adapter, then observes the current template and the category list, which is reused from the view
 * model if present and fetched otherwise. Pages report picks through the OnCategoryListener
 * methods; the template is unzipped if needed, then replaces the current one or is created new,
 * with an undo snapshot and a draft update. The title check, the title scroll and the pager page
 * are kept in step by restoreSelected and the page callback.
 */
package com.dalrivio.veflow.ui.fragment.subtitle

import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.alvaza.base.lib.utils.FileUtils
import com.dalrivio.common.helper.init
import com.lannovo.widget.loading.CustomLoadingView
import com.dalrivio.veflow.R
import com.dalrivio.veflow.bean.NetworkData
import com.dalrivio.veflow.bean.Sort
import com.dalrivio.veflow.bean.data.CategoryInfo
import com.dalrivio.veflow.bean.data.SubtitleExtInfo
import com.dalrivio.veflow.bean.info.SubtitleExtUndo
import com.dalrivio.veflow.entry.FlowSdkInit
import com.dalrivio.veflow.helper.DragHelper
import com.dalrivio.veflow.listener.OnCategoryListener
import com.dalrivio.veflow.ui.adapter.FragmentPagerAdapter
import com.dalrivio.veflow.ui.adapter.TitleAdapter
import com.dalrivio.veflow.ui.fragment.BaseFlowFragment
import com.dalrivio.veflow.utils.FlowPathUtils
import com.dalrivio.veflow.viewmodel.SubtitleTemplateViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 *  @Description: 字幕模板
 */
class TemplateFragment : BaseFlowFragment(), OnCategoryListener {
    /**
     * 适配器
     */
    private lateinit var mTitleAdapter: TitleAdapter
    /**
     * Stays null until initPager gets a non-empty list, so the ?. calls on it do nothing before
     * that.
     */
    private var mPagerAdapter: FragmentPagerAdapter? = null

    /**
     * Scoped to the activity so that the current template and the loaded list outlive this
     * fragment's view; lazy so requireActivity runs only after attachment.
     */
    private val mSubtitleTemplateViewModel: SubtitleTemplateViewModel by lazy {
        ViewModelProvider(requireActivity())[SubtitleTemplateViewModel::class.java]
    }

    /**
     * initView and initSort must run before the observers, because restoreSelected returns early
     * until mTitleAdapter is set and the page callback in initPager uses it.
     */
    override fun init() {
        val config = FlowSdkInit.flowConfig
        initView()
        initSort()
        // Re-selects title and page whenever the current template changes, and also on the first
        // observe if a value is already held.
        mSubtitleTemplateViewModel.currentSubtitleTemplate.observe(viewLifecycleOwner) {
            restoreSelected()
        }
        //获取模板列表
        mSubtitleTemplateViewModel.sortLiveData.observe(viewLifecycleOwner) { result ->
            val list = result.getOrNull()
            // A failed result gives a null list; the loading view is shown again with the
            // exception text, and its reload button calls refresh.
            if (list != null) {
                val sort = ArrayList(list)
                mSubtitleTemplateViewModel.setDataList(sort)
                initPager(sort)
                restoreSelected()
                requireView().findViewById<CustomLoadingView>(R.id.loading).visibility = View.GONE
            } else {
                requireView().findViewById<CustomLoadingView>(R.id.loading).visibility = View.VISIBLE
                val error = result.exceptionOrNull().toString()
                requireView().findViewById<CustomLoadingView>(R.id.loading).loadError(error)
            }
        }
        // A list already held by the view model is reused without fetching; an empty one triggers
        // refresh with config.minVerSubtitle as a string.
        val list = mSubtitleTemplateViewModel.getDataList()
        if (list.isNotEmpty()) {
            initPager(list)
            restoreSelected()
            requireView().findViewById<CustomLoadingView>(R.id.loading).visibility = View.GONE
        } else {
            mSubtitleTemplateViewModel.refresh(config.minVerSubtitle.toString())
        }
    }

    /**
     * 初始化布局
     */
    private fun initView() {
        // Hides the cancel action; onCancel below still goes back if called.
        requireView().findViewById<CustomLoadingView>(R.id.loading).setHideCancel(true)
        requireView().findViewById<CustomLoadingView>(R.id.loading)
            .setListener(object : com.lannovo.widget.loading.CustomLoadingView.OnCustomLoadingListener {
                override fun reloadLoading(): Boolean {
                    mSubtitleTemplateViewModel.refresh()
                    return true
                }

                override fun onCancel() {
                    onBackPressed()
                }
            })
        requireView().findViewById<CustomLoadingView>(R.id.loading).run {
            // Sizes the loading view to flow_two_menu_height so it fills the menu area while data
            // loads.
            val params = layoutParams
            params.height = resources.getDimensionPixelSize(R.dimen.flow_two_menu_height)
            layoutParams = params
            visibility = View.VISIBLE
        }
    }

    /**
     * 初始化模板标题
     */
    private fun initSort() {
        // Built from whatever list the view model holds at this moment, which is empty on a first
        // load.
        mTitleAdapter = TitleAdapter(mSubtitleTemplateViewModel.getDataList())
        // Smooth-scrolls the pager to the tapped title; onPageSelected then sets the same check
        // again.
        mTitleAdapter.setOnItemClickListener { adapter, view, position ->
            requireView().findViewById<ViewPager2>(R.id.viewpager).setCurrentItem(position, true)
            mTitleAdapter.setCheck(position)
        }
        requireView().findViewById<RecyclerView>(R.id.rvSort).init(mTitleAdapter, requireContext(), 0)
    }

    /**
     * 初始化模板列表
     */
    private fun initPager(sortList: List<Sort>) {
        // With an empty list no adapter is set, yet the sortLiveData observer still hides the
        // loading view.
        if (sortList.isEmpty()) return
        // A new adapter is made on each call, with this fragment as the category listener and the
        // fragment lifecycle.
        mPagerAdapter = FragmentPagerAdapter(
            childFragmentManager, sortList, this, lifecycle
        )
        requireView().findViewById<ViewPager2>(R.id.viewpager).adapter = mPagerAdapter
        // Keeps two pages on each side of the visible one alive.
        requireView().findViewById<ViewPager2>(R.id.viewpager).offscreenPageLimit = 2
        requireView().findViewById<ViewPager2>(R.id.viewpager).registerOnPageChangeCallback(object :
            ViewPager2.OnPageChangeCallback() {

            // Swiping keeps the title check, the title scroll and the adapter's checked fragment
            // on the same index.
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                mTitleAdapter.setCheck(position)
                requireView().findViewById<RecyclerView>(R.id.rvSort).scrollToPosition(position)
                mPagerAdapter?.setCheckFragment(position)
            }
        })
    }

    /**
     * 还原二级菜单的选中效果
     */
    private fun restoreSelected() {
        // Guards against the template observer firing before initSort has built the adapter.
        if (!::mTitleAdapter.isInitialized) return
        // Posted so it runs after the pager lays out with the adapter just set, letting
        // setCurrentItem take effect.
        requireView().findViewById<ViewPager2>(R.id.viewpager).post {
            val template = mSubtitleTemplateViewModel.currentSubtitleTemplate.value
            if (template != null) {
                // The title adapter is handed the template's sort id, and its lastCheck is then
                // used as the index for both the title list and the pager.
                mTitleAdapter.setCheck(template.sort.id)
                val current = mTitleAdapter.lastCheck
                requireView().findViewById<RecyclerView>(R.id.rvSort).scrollToPosition(current)
                requireView().findViewById<ViewPager2>(R.id.viewpager)
                    .setCurrentItem(current, false)
            } else {
                // With no current template the first category is shown.
                mTitleAdapter.setCheck(0)
                requireView().findViewById<RecyclerView>(R.id.rvSort).scrollToPosition(0)
                requireView().findViewById<ViewPager2>(R.id.viewpager).setCurrentItem(0, false)
            }
        }
    }

    /**
     * 设置模板（替换/新建）
     */
    internal fun setTemplate(sort: Sort, networkData: NetworkData) {
        // Stays null when saveUndo returns null, or when there is no current template and no
        // mListener; onModifyDraft gets that value either way.
        var undo: SubtitleExtUndo? = null
        // An existing template is replaced in place; otherwise the elvis branch creates a new one
        // through mListener.
        mSubtitleTemplateViewModel.currentSubtitleTemplate.value?.let {
            //1.保存撤销
            undo = saveUndo(
                getString(R.string.flow_undo_replace) + " " + getString(R.string.flow_menu_subtitle_template)
            )
            // The swap runs on IO and the view refresh on Main, so the draft update at the end of
            // this method runs before the swap finishes.
            lifecycleScope.launch(Dispatchers.IO) {
                //取消注册
                DragHelper.unRegisteredCaption()
                //2.替换
                it.setTemplate(sort, networkData)
                //3.刷新界面
                withContext(Dispatchers.Main) {
                    // Auto-size captions are refreshed and the frame redrawn; others are moved to
                    // the receiver from DragHelper.
                    if (it.captionExtObject.isAutoSize) {
                        it.captionExtObject.refresh(true, false)
                        //刷新画面
                        DragHelper.refreshFrame()
                    } else {
                        it.captionExtObject.cutoverCaption(DragHelper.getReceiver())
                    }
                    // Lets the pages show the newly selected template.
                    mPagerAdapter?.refreshSelected()
                }
            }
        } ?: mListener?.let {
            //1.保存撤销
            undo = saveUndo(
                getString(R.string.flow_undo_increase) + " " + getString(R.string.flow_menu_subtitle_template)
            )
            //2.创建字幕信息
            val info = SubtitleExtInfo(
                mFlowViewModel.shortVideo.asp,
                sort,
                networkData
            )
            //3.绑定VE
            info.captionExtObject.setVirtualVideo(it.getEditorVideo(), it.getEditorView())
            //4.增加模板进集合
            mFlowViewModel.shortVideo.subtitleTemplateList.add(info)
            //5.设置当前选中
            mSubtitleTemplateViewModel.setCurrent(info)
            //6.开始拖动
            DragHelper.selectedSubtitleTemplate(info)
            // The new template is selected for dragging before its timeline is set.
            DragHelper.startSubtitleTemplate()
            //7.注册字幕模板
            info.captionExtObject.setTimeline(0f, mFlowViewModel.shortVideo.duration)
            //8.合成模板
            lifecycleScope.launch(Dispatchers.IO) {
                //取消注册
                DragHelper.unRegisteredCaption()
                // Builds the new template off the main thread, after the caption is unregistered.
                info.apply()
                withContext(Dispatchers.Main) {
                    // Same refresh rule as in the replace branch.
                    if (info.captionExtObject.isAutoSize) {
                        info.captionExtObject.refresh(true, false)
                        //刷新画面
                        DragHelper.refreshFrame()
                    } else {
                        info.captionExtObject.cutoverCaption(DragHelper.getReceiver())
                    }
                    mPagerAdapter?.refreshSelected()
                }
            }
        }
        // Receives the snapshot of the state before the change, or null.
        mFlowViewModel.onModifyDraft(undo)
    }

    /**
     * 保存撤销
     */
    private fun saveUndo(name: String, isModify: Boolean = false): SubtitleExtUndo? {
        // While mIsModify stays true, later calls without isModify return null, so only the first
        // change gets an undo entry. With two templates in the list, the entry holds two onCopy
        // copies and a name made of the action label, a space and the template label.
        if (mIsModify && !isModify) return null
        val list: MutableList<SubtitleExtInfo> = ArrayList()
        for (info in mFlowViewModel.shortVideo.subtitleTemplateList) {
            list.add(info.onCopy())
        }
        // Set after the copy, so the snapshot reflects the list before this change.
        mIsModify = true
        return SubtitleExtUndo(name, list)
    }

    override fun getLayoutId(): Int {
        return R.layout.flow_fragment_subtitle_template_list
    }

    //<editor-fold desc="OnCategory">
    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the pager adapter along with the view, after the base class's own teardown.
        mPagerAdapter?.release()
    }

    /**
     * Ignores sort and checks only whether the local path derived from the category url counts as
     * downloaded.
     */
    override fun isDownload(sort: Sort, category: CategoryInfo): Boolean {
        val path: String? = FlowPathUtils.getSubtitlePath(category.url)
        return FlowPathUtils.isDownload(path)
    }

    /**
     * A downloaded template is applied at once; otherwise downPath is unzipped into path on IO and
     * then applied on Main. If either path is null, an unknown-error toast is shown instead.
     */
    override fun onCategory(sort: Sort, category: CategoryInfo, position: Int) {
        val path: String? = FlowPathUtils.getSubtitlePath(category.url)
        if (FlowPathUtils.isDownload(path)) {
            setTemplate(sort, category.networkData)
        } else {
            val downPath = category.downPath
            if (path != null && downPath != null) {
                //需要解压缩
                lifecycleScope.launch(Dispatchers.IO) {
                    FileUtils.unzip(downPath, path)
                    withContext(Dispatchers.Main) {
                        setTemplate(sort, category.networkData)
                    }
                }
            } else {
                onToast(
                    getString(R.string.flow_unknown_error)
                )
            }
        }
    }

    /**
     * Ignores sort and returns the current template's network id, or null when none is selected.
     */
    override fun getRestoreId(sort: Sort): String? {
        //还原选中的
        return mSubtitleTemplateViewModel.currentSubtitleTemplate.value?.networkData?.id
    }
    //</editor-fold>

    companion object {
        /**
         * 创建Fragment实例
         */
        @JvmStatic
        fun newInstance(): TemplateFragment {
            // Takes no arguments, so the fragment carries no bundle state.
            return TemplateFragment()
        }
    }
}
