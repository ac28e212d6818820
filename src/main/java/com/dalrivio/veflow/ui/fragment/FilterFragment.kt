/*
 * Editor panel for choosing, adjusting and removing the video filter on the shared short-video
 * draft held by mFlowViewModel. Filter categories come from FilterViewModel, which is scoped to
 * the activity, so a loaded list outlives this fragment's view. init either reuses that list or
 * requests it, and the sortLiveData observer builds a title strip and a ViewPager2 of category
 * pages, then restores the current selection. Picks from those pages arrive through the
 * OnCategoryListener callbacks and end in setFilter. Each change to filterInfo is followed by
 * onRefresh(ProjectDraftEffect) and by onModifyDraft with an undo snapshot from saveUndo.
 */
package com.dalrivio.veflow.ui.fragment

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.bumptech.glide.Glide
import com.lannovo.widget.loading.CustomLoadingView.OnCustomLoadingListener
import com.dalrivio.common.helper.init
import com.lannovo.widget.loading.CustomLoadingView
import com.dalrivio.veflow.R
import com.dalrivio.veflow.bean.Sort
import com.dalrivio.veflow.bean.config.CategoryConfig
import com.dalrivio.veflow.bean.data.CategoryInfo
import com.dalrivio.veflow.bean.data.FilterInfo
import com.dalrivio.veflow.bean.info.FilterUndo
import com.dalrivio.veflow.bean.type.ProjectDraftEffect
import com.dalrivio.veflow.entry.FlowSdkInit
import com.dalrivio.veflow.listener.OnCategoryListener
import com.dalrivio.veflow.ui.adapter.FragmentPagerAdapter
import com.dalrivio.veflow.ui.adapter.TitleAdapter
import com.dalrivio.veflow.utils.FlowPathUtils
import com.dalrivio.veflow.viewmodel.FilterViewModel
import com.dalrivio.veflow.widget.SeekBarExtView
import com.alvaza.base.lib.utils.FileUtils
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FilterFragment : BaseFlowFragment(), OnCategoryListener {

    companion object {
        @JvmStatic
        fun newInstance(): FilterFragment {
            return FilterFragment()
        }
    }

    private val mFilterViewModel by lazy {
        ViewModelProvider(requireActivity()).get(FilterViewModel::class.java)
    }

    private var mPagerAdapter: FragmentPagerAdapter? = null
    private lateinit var mTitleAdapter: TitleAdapter

    override fun getLayoutId(): Int {
        return R.layout.flow_fragment_filter
    }

    override fun init() {
        val flowConfig = FlowSdkInit.flowConfig
        initView()
        initSort()
        // Swaps the play button icon with playback state: true shows the pause icon, false the
        // play icon.
        mFlowViewModel.mPlayStatue.observe(viewLifecycleOwner, {
            requireView().findViewById<ImageView>(R.id.btnPlay).setImageResource(if (it) R.drawable.flow_ic_pause else R.drawable.flow_ic_play)
        })
        val filterInfo = mFlowViewModel.shortVideo.filterInfo
        //更新seekBar
        if (filterInfo != null) {
            requireView().findViewById<SeekBarExtView>(R.id.seekBar).visibility = View.VISIBLE
            // The bar shows the stored strength scaled to its range: with max 100 and defaultValue
            // 0.75 the progress is 75. Without a filter the bar is INVISIBLE, so it still keeps
            // its layout space.
            requireView().findViewById<SeekBarExtView>(R.id.seekBar).progress = (requireView().findViewById<SeekBarExtView>(R.id.seekBar).max * filterInfo.defaultValue).toInt()
        } else {
            requireView().findViewById<SeekBarExtView>(R.id.seekBar).visibility = View.INVISIBLE
        }
        //加载滤镜分类列表
        mFilterViewModel.sortLiveData.observe(viewLifecycleOwner, {
            // On success the list is stored in the view model, paged, and the selection restored.
            // On failure the loading view stays visible in its error state, and the exception text
            // is also toasted.
            it.getOrNull()?.let { result ->
                val dataList: MutableList<Sort> = ArrayList(result)
                mFilterViewModel.setDataList(dataList)
                initPager(dataList)
                restoreSelected()
                requireView().findViewById<CustomLoadingView>(R.id.loading).visibility = View.GONE
            } ?: run {
                requireView().findViewById<CustomLoadingView>(R.id.loading).visibility = View.VISIBLE
                it.exceptionOrNull().toString().apply {
                    requireView().findViewById<CustomLoadingView>(R.id.loading).loadError(this)
                    onToast(this)
                }
            }
        })
        // A list already held by the activity-scoped view model is used directly; only an empty
        // one triggers a request, whose result arrives through the observer above.
        val dataList = mFilterViewModel.getDataList()
        val size = dataList.size
        if (size > 0) {
            initPager(dataList)
            restoreSelected()
        } else {
            mFilterViewModel.refresh(flowConfig.minVerFilter.toString())
        }
    }

    private fun initView() {
        requireView().findViewById<ImageView>(R.id.btnSure).setOnClickListener {
            onBackPressed()
        }
        // Toggles playback based on the editor's current state; nothing happens when mListener is
        // null.
        requireView().findViewById<ImageView>(R.id.btnPlay).setOnClickListener {
            mListener?.run {
                if (getEditorView().isPlaying) {
                    onVideoPause()
                } else {
                    onVideoStart()
                }
            }
        }
        // Starts in the no-filter look and disabled; restoreSelected and setFilter enable it once
        // a filter is applied.
        requireView().findViewById<ImageView>(R.id.ivNone).setImageResource(R.drawable.flow_ic_none_p)
        requireView().findViewById<ImageView>(R.id.ivNone).isEnabled = false
        requireView().findViewById<ImageView>(R.id.ivNone).setOnClickListener {
            setFilter(null)
        }
        requireView().findViewById<SeekBarExtView>(R.id.seekBar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // Holds the snapshot taken when a drag starts, so the same object can be handed to
            // onModifyDraft when the drag ends.
            var filterUndo: FilterUndo? = null

            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Only user drags write back, so the progress set in init does not change the
                // strength.
                if (fromUser) {
                    mFlowViewModel.shortVideo.filterInfo?.run {
                        // Strength is the bar position as a fraction: progress 40 of max 100 gives
                        // 0.4. The + 0f forces float division.
                        defaultValue = progress.toFloat() / (seekBar.max + 0f)
                        mFlowViewModel.onRefresh(ProjectDraftEffect)
                    }
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                // saveUndo returns null after the first modification, so later drags pass null to
                // onModifyDraft.
                filterUndo = saveUndo("${getString(R.string.flow_undo_adjust)} ${getString(R.string.flow_menu_filter)}")
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                mFlowViewModel.onModifyDraft(filterUndo)
            }
        })
        // The cancel button is hidden, but onCancel still routes to onBackPressed.
        requireView().findViewById<CustomLoadingView>(R.id.loading).setHideCancel(true)
        requireView().findViewById<CustomLoadingView>(R.id.loading).setListener(object : OnCustomLoadingListener {
            override fun onCancel() {
                onBackPressed()
            }

            override fun reloadLoading(): Boolean {
                mFilterViewModel.refresh()
                return true
            }
        })

    }


    private fun initSort() {
        mTitleAdapter = TitleAdapter(mFilterViewModel.getDataList())
        // Tapping a title moves the pager with animation; the page callback then sets the same
        // check again and scrolls the strip.
        mTitleAdapter.setOnItemClickListener { adapter, view, position ->
            requireView().findViewById<ViewPager2>(R.id.viewpager).setCurrentItem(position, true)
            mTitleAdapter.setCheck(position)
        }
        requireView().findViewById<RecyclerView>(R.id.rvSort)
            .init(mTitleAdapter, requireContext(), RecyclerView.HORIZONTAL)
    }

    /**
     * 初始化适配器
     */
    private fun initPager(dataList: MutableList<Sort>) {
        // An empty list leaves the pager without an adapter.
        if (dataList.isEmpty()) return
        val size = dataList.size
        //只有1组滤镜时隐藏分类列表
        val visibility = if (size == 1) {
            // With a single category, the pager adapter gets CategoryConfig(true), and the title
            // strip and the none button are hidden. Otherwise it uses the adapter's default config
            // and both stay visible.
            mPagerAdapter = FragmentPagerAdapter(
                childFragmentManager,
                dataList,
                this,
                lifecycle,
                CategoryConfig(true))
            View.GONE
        } else {
            mPagerAdapter = FragmentPagerAdapter(childFragmentManager, dataList, this, lifecycle)
            View.VISIBLE
        }
        requireView().findViewById<RecyclerView>(R.id.rvSort).visibility = visibility
        requireView().findViewById<ImageView>(R.id.ivNone).visibility = visibility
        requireView().findViewById<ViewPager2>(R.id.viewpager).adapter = mPagerAdapter
        // Keeps up to two pages on each side of the current one alive.
        requireView().findViewById<ViewPager2>(R.id.viewpager).offscreenPageLimit = 2

        // Keeps the title check, the strip's scroll position and the adapter's checked page in
        // step with swipes.
        requireView().findViewById<ViewPager2>(R.id.viewpager).registerOnPageChangeCallback(object :
            ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                mTitleAdapter.setCheck(position)
                requireView().findViewById<RecyclerView>(R.id.rvSort).scrollToPosition(position)
                mPagerAdapter?.setCheckFragment(position)
            }


        })

    }

    /**
     * 恢复已添加滤镜之前的选择状态
     */
    private fun restoreSelected() {
        mFlowViewModel.shortVideo.filterInfo?.let { filterInfo ->
            requireView().findViewById<ViewPager2>(R.id.viewpager).post {
                mTitleAdapter.setCheck(filterInfo.sort.id)
                val position = mTitleAdapter.lastCheck
                requireView().findViewById<RecyclerView>(R.id.rvSort).scrollToPosition(position)
                // Jumps without animation, so restoring does not visibly scroll through pages.
                requireView().findViewById<ViewPager2>(R.id.viewpager).setCurrentItem(position, false)
                requireView().findViewById<ImageView>(R.id.ivNone).setImageResource(R.drawable.flow_ic_none_n)
                requireView().findViewById<ImageView>(R.id.ivNone).isEnabled = true
            }
        }
    }

    /**
     * 设置或移除滤镜效果
     */
    fun setFilter(data: FilterInfo?) {
        var tipText: String? = null
        var filterUndo: FilterUndo? = null
        val shortVideo = mFlowViewModel.shortVideo

        if (data != null) {
            requireView().findViewById<ImageView>(R.id.ivNone).setImageResource(R.drawable.flow_ic_none_n)
            requireView().findViewById<ImageView>(R.id.ivNone).isEnabled = true
            // Only a filter whose local file already exists is applied; otherwise the user is told
            // it is not downloaded.
            if (FlowPathUtils.isDownload(data.localPath)) {

                // A new filter inherits the current bar position: progress 60 of max 100 gives
                // strength 0.6.
                data.defaultValue = requireView().findViewById<SeekBarExtView>(R.id.seekBar).progress * 1.0f / requireView().findViewById<SeekBarExtView>(R.id.seekBar).max

                // The undo tip says "increase" when no filter was applied yet, and "replace" when
                // one is being swapped.
                tipText = if (shortVideo.filterInfo == null) {
                    "${getString(R.string.flow_undo_increase)} ${getString(R.string.flow_menu_filter)}"
                } else {
                    "${getString(R.string.flow_undo_replace)} ${getString(R.string.flow_menu_filter)}"
                }

                // The snapshot is taken before filterInfo is overwritten, so it holds the previous
                // filter.
                filterUndo = saveUndo(tipText)

                shortVideo.filterInfo = data
                mFlowViewModel.onRefresh(ProjectDraftEffect)
                requireView().findViewById<SeekBarExtView>(R.id.seekBar).visibility = View.VISIBLE
            } else {
                // Leaves the draft untouched and filterUndo null.
                tipText = getString(R.string.flow_not_download)
                onToast(tipText)
                requireView().findViewById<SeekBarExtView>(R.id.seekBar).visibility = View.INVISIBLE
            }

        } else {
            // Removing a filter records an undo, clears filterInfo, redraws, and returns the none
            // button and seek bar to their empty state.
            tipText = "${getString(R.string.flow_undo_delete)} ${getString(R.string.flow_menu_filter)}"
            filterUndo = saveUndo(tipText)
            shortVideo.filterInfo = null
            mFlowViewModel.onRefresh(ProjectDraftEffect)
            requireView().findViewById<ImageView>(R.id.ivNone).setImageResource(R.drawable.flow_ic_none_p)
            requireView().findViewById<ImageView>(R.id.ivNone).isEnabled = false
            requireView().findViewById<SeekBarExtView>(R.id.seekBar).visibility = View.INVISIBLE
        }
        // Runs after every branch: the pages redraw their selection marks, and onModifyDraft
        // receives null whenever no snapshot was made.
        mPagerAdapter?.refreshSelected()
        mFlowViewModel.onModifyDraft(filterUndo)
    }


    private fun saveUndo(tipText: String): FilterUndo? {
        // mIsModify is set on the first change and never cleared here, so only that first change
        // records an undo; later calls return null.
        if (!mIsModify) {
            val oldList: MutableList<FilterInfo> = ArrayList()
            // Stores a copy of the current filter, or an empty list when none is applied, so undo
            // can bring back the no-filter state.
            mFlowViewModel.shortVideo.filterInfo?.onCopy()?.let { oldList.add(it) }
            mIsModify = true
            return FilterUndo(tipText, oldList)
        }
        return null
    }

    override fun onBackPressed(): Int {
        // Saves the draft before telling the listener to close the panel; the return value is
        // always 0.
        mFlowViewModel.saveDraft()
        mListener?.onCancel()
        return 0
    }

    override fun onDestroyView() {

        super.onDestroyView()
        // Releases the pager adapter after the base teardown and clears Glide's in-memory image
        // cache.
        mPagerAdapter?.release()
        Glide.get(requireActivity() as Context).clearMemory()
    }

    /**
     * 是否已下载该滤镜
     */
    override fun isDownload(sort: Sort, category: CategoryInfo): Boolean {
        // The sort argument is unused; the status comes only from whether the path derived from
        // the category's network file exists.
        return FlowPathUtils.isDownload(FlowPathUtils.getFilterPath(category.networkData.file))
    }

    /**
     * 选中滤镜，未下载时先拷贝到本地再应用
     */
    override fun onCategory(sort: Sort, category: CategoryInfo, position: Int) {
        // A filter that is already local is applied at once. Otherwise its file is first copied
        // from downPath to localPath.
        val filterInfo = FilterInfo(sort, category.networkData)
        with(filterInfo) {
            val path = localPath
            if (FlowPathUtils.isDownload(path)) {
                setFilter(this)
            } else {
                val downPath = category.downPath
                // Without either path nothing can be copied, so the user gets an error toast and
                // nothing is applied.
                if (path == null || downPath == null) {
                    onToast(getString(R.string.flow_unknown_error))
                    return
                }
                // The copy runs on the IO dispatcher; the filter is applied on the main thread
                // only after the copy returns. It is tied to the view lifecycle, so it is
                // cancelled when the view is destroyed.
                viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                    FileUtils.syncCopyFile(File(downPath), File(path), null)
                    withContext(Dispatchers.Main) {
                        // this@with is the FilterInfo built above, not the coroutine scope.
                        setFilter(this@with)
                    }
                }
            }
        }
    }

    /**
     * 当前已应用滤镜的资源id
     */
    override fun getRestoreId(sort: Sort): String? {
        // Returns the applied filter's network id whatever sort is passed; null when no filter is
        // applied or it has no network data.
        mFlowViewModel.shortVideo.filterInfo?.run {
            return networkData?.id
        }
        return null
    }

}
