/*
 * Lets the user pick an animation for the current clip and adjust its in and out durations. init
 * builds the views, then gets the sort list, either cached in the activity-scoped AnimViewModel or
 * fetched through refresh. Only the sort named "入场" is kept and shown in a ViewPager of category
 * pages. Those pages call back into this fragment through OnCategoryListener, and onCategory
 * unzips an archive if needed before handing the item to setAnim. setAnim stores the animation on
 * the clip's mediaInfo, records at most one undo snapshot per session, restarts the preview and
 * resyncs the double seek bar through showTime, whose handles write durations straight onto the
 * stored animations.
 */
package com.dalrivio.veflow.ui.fragment

import android.view.View
import android.widget.ImageView
import android.widget.TextView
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
import com.dalrivio.veflow.bean.config.CategoryConfig
import com.dalrivio.veflow.bean.data.AnimInfo
import com.dalrivio.veflow.bean.data.CategoryInfo
import com.dalrivio.veflow.bean.info.MediaUndo
import com.dalrivio.veflow.bean.type.AnimType
import com.dalrivio.veflow.listener.OnCategoryListener
import com.dalrivio.veflow.ui.adapter.FragmentPagerAdapter
import com.dalrivio.veflow.ui.adapter.TitleAdapter
import com.dalrivio.veflow.utils.FlowPathUtils
import com.dalrivio.veflow.viewmodel.AnimViewModel
import com.dalrivio.veflow.widget.SeekBarDoubleView
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 *
 * @desc 动画管理类
 *
 */
class AnimFragment : BaseFlowFragment(), OnCategoryListener {

    /**
     * Built in initPager once sorts exist, so it is null until then; released in onDestroyView.
     */
    private var mPagerAdapter: FragmentPagerAdapter? = null
    /**
     * Activity scope keeps the fetched sort list across recreations of this fragment, which lets
     * init skip the network refresh.
     */
    private val mAnimViewModel: AnimViewModel by lazy {
        ViewModelProvider(requireActivity())[AnimViewModel::class.java]
    }

    /**
     * Range of the duration bar. mMinDuration is also the threshold in setAnim below which a new
     * animation gets 1.0, and mMaxDuration is the fixed duration for group animations.
     */
    private var mMaxDuration = 6f
    private var mMinDuration = 0.1f

    companion object {
        @JvmStatic
        fun newInstance(): AnimFragment {
            return AnimFragment()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.flow_fragment_anim
    }

    /**
     * initSort must run first because it creates mTitleAdapter, which the observers, initPager and
     * restoreSelected all use; initView prepares the bar before showTime writes to it.
     */
    override fun init() {
        initSort()
        initView()
        mFlowViewModel.mPlayStatue.observe(viewLifecycleOwner) {
            requireView().findViewById<ImageView>(R.id.btnPlay)
                .setImageResource(if (it) R.drawable.flow_ic_pause else R.drawable.flow_ic_play)
        }
        // On success the list is filtered, cached and turned into pages, and the loading view is
        // hidden. On failure the loading view shows the exception text, and its reload calls
        // refresh again.
        mAnimViewModel.sortLiveData.observe(viewLifecycleOwner) { result ->
            result.getOrNull()?.let {
                val dataList = it.filter {
                    it.name == "入场"
                }
                mAnimViewModel.setDataList(dataList)
                initPager(dataList)
                restoreSelected()
                requireView().findViewById<CustomLoadingView>(R.id.loading).visibility = View.GONE
            } ?: kotlin.run {
                requireView().findViewById<CustomLoadingView>(R.id.loading).visibility = View.VISIBLE
                requireView().findViewById<CustomLoadingView>(R.id.loading)
                    .loadError(result.exceptionOrNull().toString())
            }
        }
        // A non-empty cached list rebuilds the pager at once; otherwise the result of refresh
        // arrives through the observer above.
        if (mAnimViewModel.getDataList().isNotEmpty()) {
            initPager(mAnimViewModel.getDataList())
            restoreSelected()
            requireView().findViewById<CustomLoadingView>(R.id.loading).visibility = View.GONE
        } else {
            mAnimViewModel.refresh()
        }
        // Starts the bar in the state for in-animations, matching the default first page.
        showTime(AnimType.TYPE_IN)
    }

    private fun initView() {
        requireView().findViewById<TextView>(R.id.tvTitle).text = getString(R.string.flow_menu_anim_in)
        requireView().findViewById<ImageView>(R.id.btnSure).setOnClickListener {
            onBackPressed()
        }
        requireView().findViewById<ImageView>(R.id.btnPlay).setOnClickListener {
            // Decides from the editor's live isPlaying state; the icon then follows mPlayStatue
            // through the observer above.
            mListener?.let {
                if (it.getEditorView().isPlaying) {
                    it.onVideoPause()
                } else {
                    it.onVideoStart()
                }
            }
        }

        requireView().findViewById<ImageView>(R.id.ivNone).visibility = View.GONE

        requireView().findViewById<SeekBarDoubleView>(R.id.barAnimDuration).setMinValue(mMinDuration)
        requireView().findViewById<SeekBarDoubleView>(R.id.barAnimDuration).setMaxValue(mMaxDuration)

        //拖动变化
        requireView().findViewById<SeekBarDoubleView>(R.id.barAnimDuration).addDoubleListener(object : SeekBarDoubleView.OnDoubleDragListener {
            // Pauses the preview while a handle is dragged. onUp applies the new durations with
            // refreshAnim but does not restart playback.
            override fun onDown() {
                mListener?.onVideoPause()
            }

            override fun onUp() {
                mFlowViewModel.shortVideo.mediaInfo.refreshAnim()
            }

            // Writes the dragged value directly onto the in-animation and does nothing when the
            // clip has none; drags record no undo entry.
            override fun onLeft(pro: Float) {
                mFlowViewModel.shortVideo.mediaInfo.getAnim(AnimType.TYPE_IN)?.animDuration = pro
            }

            override fun onRight(pro: Float) {
                mFlowViewModel.shortVideo.mediaInfo.getAnim(AnimType.TYPE_OUT)?.animDuration = pro
            }
        })
        requireView().findViewById<CustomLoadingView>(R.id.loading).setHideCancel(true)
        // Reload fetches the sorts again. Cancel is hidden by setHideCancel, but if it is
        // triggered it leaves the screen the same way as back.
        requireView().findViewById<CustomLoadingView>(R.id.loading).setListener(object : com.lannovo.widget.loading.CustomLoadingView.OnCustomLoadingListener {
            override fun reloadLoading(): Boolean {
                mAnimViewModel.refresh()
                return true
            }

            override fun onCancel() {
                onBackPressed()
            }

        })
    }

    private fun initSort() {
        // Starts from the cached list, which may be empty. A tapped title moves the pager with a
        // smooth scroll and marks that title checked.
        mTitleAdapter = TitleAdapter(mAnimViewModel.getDataList())
        mTitleAdapter.setOnItemClickListener { _, _, i ->
            requireView().findViewById<ViewPager2>(R.id.viewpager).setCurrentItem(i, true)
            mTitleAdapter.setCheck(i)
        }
        requireView().findViewById<RecyclerView>(R.id.rvSort).init(mTitleAdapter, requireContext(), 0)

    }

    private fun initPager(sortList: List<Sort>) {
        // An empty list leaves the pager untouched, so the caller's loading-view handling decides
        // what the user sees.
        if (sortList.isEmpty()) {
            return
        }
        // A single sort shows the static title instead of the tab list; for example, the one
        // filtered "入场" sort hides rvSort and shows tvTitle.
        requireView().findViewById<RecyclerView>(R.id.rvSort).visibility = (if (sortList.size == 1) View.GONE else View.VISIBLE)
        requireView().findViewById<TextView>(R.id.tvTitle).visibility =
            (if (sortList.size == 1) View.VISIBLE else View.GONE)
        // Passing this fragment as the listener routes the pages' isDownload, onCategory and
        // getRestoreId calls back here.
        mPagerAdapter =
            FragmentPagerAdapter(childFragmentManager, sortList, this, lifecycle, CategoryConfig(true, true))
        requireView().findViewById<ViewPager2>(R.id.viewpager).adapter = mPagerAdapter
        // Keeps up to two pages on each side alive, so neighbouring category pages are not
        // recreated when swiped.
        requireView().findViewById<ViewPager2>(R.id.viewpager).offscreenPageLimit = 2

        //监听页面变化
        requireView().findViewById<ViewPager2>(R.id.viewpager).registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            //位置发生改变时触发
            override fun onPageSelected(position: Int) {
                // Keeps the title list, the pager adapter's checked page and the duration bar in
                // step with the swiped page; the bar type comes from the page's sort name.
                super.onPageSelected(position)
                mTitleAdapter.setCheck(position)
                requireView().findViewById<RecyclerView>(R.id.rvSort).scrollToPosition(position)
                mPagerAdapter?.setCheckFragment(position)
                showTime(getAnimType(mTitleAdapter.getItem(position).name))
            }
        })
    }

    private lateinit var mTitleAdapter: TitleAdapter

    /**
     * Runs only when the video has effectInfo. It is posted so the pager has its adapter laid out,
     * and the adapter's lastCheck after setCheck with the sort id becomes the position for both
     * the list and the pager.
     */
    private fun restoreSelected() {
        mFlowViewModel.shortVideo.effectInfo?.let { effectInfo ->
            requireView().findViewById<ViewPager2>(R.id.viewpager).post {
                mTitleAdapter.setCheck(effectInfo.sort.id)
                val lastCheck = mTitleAdapter.lastCheck
                requireView().findViewById<RecyclerView>(R.id.rvSort).scrollToPosition(lastCheck)
                requireView().findViewById<ViewPager2>(R.id.viewpager).setCurrentItem(lastCheck, false)
            }
        }
    }

    /**
     * 设置动画
     * @param type 动画位置类型
     * @param animInfo 动画信息
     */
    internal fun setAnim(type: AnimType, animInfo: AnimInfo?) {
        // Stays null when the item is not downloaded or when this session already saved a
        // snapshot.
        var operation: MediaUndo? = null
        val mediaInfo = mFlowViewModel.shortVideo.mediaInfo
        if (animInfo != null) {
            animInfo.registered()
            //判断有无下载
            if (FlowPathUtils.isDownload(animInfo.localPath)) {
                // A new in or out animation takes the current handle value only if it exceeds
                // mMinDuration. For example, a left handle at 0 with no in-animation gives 1.0,
                // while a left handle at 2.5 gives 2.5; group animations always get mMaxDuration.
                val duration: Float = when (type) {
                    AnimType.TYPE_IN -> if (requireView().findViewById<SeekBarDoubleView>(R.id.barAnimDuration).leftProgress > mMinDuration) requireView().findViewById<SeekBarDoubleView>(R.id.barAnimDuration).leftProgress else 1.0f
                    AnimType.TYPE_OUT -> if (requireView().findViewById<SeekBarDoubleView>(R.id.barAnimDuration).rightProgress > mMinDuration) requireView().findViewById<SeekBarDoubleView>(R.id.barAnimDuration).rightProgress else 1.0f
                    AnimType.TYPE_GROUP -> mMaxDuration
                }
                animInfo.animDuration = duration
                // The label says revise when the media already has any animation and increase
                // otherwise. The snapshot is taken before setAnim, so undo restores the prior
                // state.
                operation = saveUndo(getString(R.string.flow_undo_media) + " " + (if (mediaInfo.getAnimSize() > 0) getString(R.string.flow_undo_revise) else getString(R.string.flow_undo_increase))
                    + " " + getString(R.string.flow_menu_anim))
                mediaInfo.setAnim(type, animInfo)
            } else {
                // Nothing is stored here, yet playback still restarts below and onModifyDraft
                // receives null.
                onToast(getString(R.string.flow_not_download))
            }
        } else {
            // A null animation clears the animation of this type.
            operation = saveUndo(getString(R.string.flow_undo_media) + " " + getString(R.string.flow_undo_delete) + " " + getString(R.string.flow_menu_anim))
            mediaInfo.setAnim(type, null)
        }
        // Replays from the start so the new or removed animation is previewed right away.
        mListener?.getEditorView()?.let {
            it.seekTo(0f)
        }
        mListener?.onVideoStart()
        showTime(type)
        mPagerAdapter?.refreshSelected()
        mFlowViewModel.onModifyDraft(operation)
    }

    /**
     * Only the first change in this session returns a snapshot, copied with onCopy before any
     * mutation; later calls return null, so a single undo entry covers the whole session.
     */
    private fun saveUndo(name: String): MediaUndo? {
        return if (!mIsModify) {
            mIsModify = true
            MediaUndo(name, mFlowViewModel.shortVideo.mediaInfo.onCopy())
        } else {
            null
        }
    }

    /**
     * Any unknown name falls back to TYPE_IN.
     */
    internal fun getAnimType(name: String): AnimType {
        return when (name) {
            "入场" -> AnimType.TYPE_IN
            "出场" -> AnimType.TYPE_OUT
            "组合" -> AnimType.TYPE_GROUP
            else -> AnimType.TYPE_IN
        }
    }

    /**
     * Handles are drawn only for animations that exist, and missing ones read 0. For example, an
     * in-animation of 1.0 with no out-animation draws only the left handle at 1.0 and makes the
     * bar visible; for group animations the bar stays invisible.
     */
    private fun showTime(type: AnimType) {
        val animIn = mFlowViewModel.shortVideo.mediaInfo.getAnim(AnimType.TYPE_IN)
        val animOut = mFlowViewModel.shortVideo.mediaInfo.getAnim(AnimType.TYPE_OUT)
        requireView().findViewById<SeekBarDoubleView>(R.id.barAnimDuration).visibility = View.INVISIBLE
        requireView().findViewById<SeekBarDoubleView>(R.id.barAnimDuration).leftProgress = animIn?.animDuration ?: 0f
        requireView().findViewById<SeekBarDoubleView>(R.id.barAnimDuration).rightProgress = animOut?.animDuration ?: 0f
        requireView().findViewById<SeekBarDoubleView>(R.id.barAnimDuration).setIsDrawLeft(animIn != null)
        requireView().findViewById<SeekBarDoubleView>(R.id.barAnimDuration).setIsDrawRight(animOut != null)
        when (type) {
            AnimType.TYPE_IN -> {
                requireView().findViewById<SeekBarDoubleView>(R.id.barAnimDuration).visibility =
                    if (animIn != null || animOut != null) View.VISIBLE else View.INVISIBLE
            }
            AnimType.TYPE_OUT -> {
                requireView().findViewById<SeekBarDoubleView>(R.id.barAnimDuration).visibility =
                    if (animIn != null || animOut != null) View.VISIBLE else View.INVISIBLE
            }
            else -> {
            }
        }
    }

    /**
     * Saves the draft before handing control back through onCancel; always returns 0.
     */
    override fun onBackPressed(): Int {
        mFlowViewModel.saveDraft()
        mListener?.onCancel()
        return 0
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the page adapter with the view; init builds a new one when the view is
        // recreated.
        mPagerAdapter?.release()
    }

    /**
     * Checks the path derived from the item's network file name, which can differ from
     * AnimInfo.localPath.
     */
    override fun isDownload(sort: Sort, category: CategoryInfo): Boolean {
        return FlowPathUtils.isDownload(FlowPathUtils.getEffectPath(category.networkData.file))
    }

    override fun onCategory(sort: Sort, category: CategoryInfo, position: Int) {
        // An id of "0" marks the no-animation entry, which removes the animation of the sort's
        // type.
        if (category.networkData.id == "0") {
            setAnim(getAnimType(sort.name), null)
            return
        }
        val animInfo = AnimInfo(sort, category.networkData)
        if (FlowPathUtils.isDownload(animInfo.localPath)) {
            setAnim(getAnimType(sort.name), animInfo)
        } else {
            // The unzip runs on the IO dispatcher inside the view's lifecycle scope, so it is
            // cancelled if the view is destroyed. setAnim runs back on Main; an IOException is
            // only logged, and missing paths show a toast.
            val downloadPath = category.downPath
            if (animInfo.localPath != null && downloadPath != null) {
                viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                    try {
                        //解压 需要在IO线程中执行
                        FileUtils.unzip(downloadPath, animInfo.localPath)
                        withContext(Dispatchers.Main) {
                            setAnim(getAnimType(sort.name), animInfo)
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
     * Reports the network id of the clip's current animation of the sort's type, or "0" so the
     * none entry is shown as selected.
     */
    override fun getRestoreId(sort: Sort): String {
        return sort?.let { mFlowViewModel.shortVideo.mediaInfo.getAnim(getAnimType(it.name))?.networkData?.id } ?: "0"
    }

}
