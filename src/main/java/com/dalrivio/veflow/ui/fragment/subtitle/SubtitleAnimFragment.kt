/*
 * Lets the user pick in, out and repeat animations for the subtitle currently held by
 * SubtitleViewModel, and tune their timing. Animation categories come from the view model's anim
 * LiveData or its cached list. They are relabelled and feed both a title list and a ViewPager2,
 * whose pages report picks back through onCategory. onCategory unzips packages that are not yet on
 * disk off the main thread, then setAnim writes durations, takes an undo snapshot and stores the
 * animation on the subtitle. showTime then syncs the sliders, color row, selected title and pager
 * page to what the subtitle holds, so it needs initView and initSort to have run first.
 */
package com.dalrivio.veflow.ui.fragment.subtitle

import android.view.View
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.SeekBar
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.alvaza.base.lib.utils.FileUtils
import com.dalrivio.common.helper.init
import com.dalrivio.veflow.R
import com.dalrivio.veflow.bean.Sort
import com.dalrivio.veflow.bean.config.CategoryConfig
import com.dalrivio.veflow.bean.data.AnimInfo
import com.dalrivio.veflow.bean.data.CategoryInfo
import com.dalrivio.veflow.bean.data.SubtitleInfo
import com.dalrivio.veflow.bean.info.SubtitleUndo
import com.dalrivio.veflow.bean.type.AnimType
import com.dalrivio.veflow.listener.OnCategoryListener
import com.dalrivio.veflow.ui.adapter.FragmentPagerAdapter
import com.dalrivio.veflow.ui.adapter.TitleAdapter
import com.dalrivio.veflow.ui.fragment.BaseFlowFragment
import com.dalrivio.veflow.utils.FlowPathUtils
import com.dalrivio.veflow.viewmodel.SubtitleViewModel
import com.dalrivio.veflow.widget.ColorDragView
import com.dalrivio.veflow.widget.SeekBarDoubleView
import com.dalrivio.veflow.widget.SeekBarExtView
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 字幕动画Fragment
 * Subtitle animation Fragment
 */
class SubtitleAnimFragment : BaseFlowFragment(), OnCategoryListener {
    /**
     * Kept so page selection, refresh and release calls can reach the adapter after initPager has
     * built it.
     */
    private var mPagerAdapter: FragmentPagerAdapter? = null
    /**
     * Replaced in init by the video duration; it is the double slider's upper bound and the fixed
     * animDuration given to isKok animations.
     */
    private var mMaxDuration = 10.0f
    private var mMinDuration = 0.1f
    /**
     * Upper bound for a repeat cycle, clamped in init to the video length, so a 3 s video gives a
     * 3 s cap.
     */
    private var mMaxCycleDuration = 5.0f
    private lateinit var mTitleAdapter: TitleAdapter

    companion object {
        /**
         * These raw keys stay in Sort.nameEn after Sort.name is replaced with localized text,
         * which is what getAnimType and the page callback match against.
         */
        private const val ANIM_IN = "in"
        private const val ANIM_OUT = "out"
        private const val ANIM_REPEAT = "repeat"

        @JvmStatic
        fun newInstance(): SubtitleAnimFragment {
            return SubtitleAnimFragment()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.flow_fragment_subtitle_anim
    }

    /**
     * Scoped to the activity, so the current subtitle and the cached animation list are shared
     * with other fragments of that activity.
     */
    private val mSubtitleViewModel by lazy {
        ViewModelProvider(requireActivity())[SubtitleViewModel::class.java]
    }

    /**
     * Views and the title adapter are set up first because the observers and showTime below call
     * into mTitleAdapter and the sliders.
     */
    override fun init() {
        mMaxDuration = mFlowViewModel.shortVideo.duration
        mMinDuration = 0.1f
        mMaxCycleDuration = mMaxCycleDuration.coerceAtMost(mMaxDuration)

        initView()
        initSort()

        // showTime needs mTitleAdapter, so the call is skipped while that lateinit field is unset;
        // on each subtitle change the panel returns to the in animation's view.
        mSubtitleViewModel.currentSubtitle.observe(viewLifecycleOwner) {
            if (this@SubtitleAnimFragment::mTitleAdapter.isInitialized) {
                showTime(AnimType.TYPE_IN)
            }
        }
        // On success every sort is kept, and only the three known keys get a localized name with
        // nameEn set to the key. The list is cached in the view model so a later open skips the
        // refresh. On failure the exception text is toasted.
        mSubtitleViewModel.getAnimLiveData().observe(viewLifecycleOwner) {
            it.getOrNull()?.let { list ->
                val cacheList = ArrayList<Sort>()
                for (sort in list) {
                    when (sort.name) {
                        ANIM_REPEAT -> {
                            sort.name = getString(R.string.flow_anim_repeat)
                            sort.nameEn = ANIM_REPEAT
                        }
                        ANIM_IN -> {
                            sort.name = getString(R.string.flow_anim_in)
                            sort.nameEn = ANIM_IN
                        }
                        ANIM_OUT -> {
                            sort.name = getString(R.string.flow_anim_out)
                            sort.nameEn = ANIM_OUT
                        }
                    }
                    cacheList.add(sort)
                }
                mSubtitleViewModel.setAnimList(cacheList)
                initPager(cacheList)
            } ?: onToast(it.exceptionOrNull().toString())
        }

        // With a cached list the pager is built at once; otherwise a refresh is requested and the
        // observer above builds the pager when data arrives.
        if (mSubtitleViewModel.getAnimList().isNotEmpty()) {
            initPager(mSubtitleViewModel.getAnimList())
        } else {
            mSubtitleViewModel.refreshAnim()
        }

        // This can run before any pager exists, in which case mPagerAdapter is still null and
        // refreshSelected is skipped.
        showTime(AnimType.TYPE_IN)
    }

    private fun initView() {
        requireView().findViewById<SeekBarDoubleView>(R.id.barAnimDuration).setMinValue(
            mMinDuration)
        requireView().findViewById<SeekBarDoubleView>(R.id.barAnimDuration).setMaxValue(
            mMaxDuration)
        requireView().findViewById<SeekBarDoubleView>(R.id.barAnimDuration)
            .addDoubleListener(object : SeekBarDoubleView.OnDoubleDragListener {

                override fun onDown() {
                    mListener?.onVideoPause()
                }

                // refreshAnim runs only on release, so dragging changes values without rebuilding
                // the animation on every move.
                override fun onUp() {
                    mSubtitleViewModel.currentSubtitle.value?.refreshAnim()
                }

                // For an isKok animation the handle sets cycleDuration while animDuration stays
                // the full video length; otherwise the handle value becomes the play length and
                // the cycle is 0. onRight applies the same rule to the out animation.
                override fun onLeft(pro: Float) {
                    mSubtitleViewModel.currentSubtitle.value?.getAnim(AnimType.TYPE_IN)?.let {
                        if (it.isKok) {
                            it.cycleDuration = pro
                            it.animDuration = mMaxDuration
                        } else {
                            it.cycleDuration = 0f
                            it.animDuration = pro
                        }
                    }
                }

                override fun onRight(pro: Float) {
                    mSubtitleViewModel.currentSubtitle.value?.getAnim(AnimType.TYPE_OUT)?.let {
                        if (it.isKok) {
                            it.cycleDuration = pro
                            it.animDuration = mMaxDuration
                        } else {
                            it.cycleDuration = 0f
                            it.animDuration = pro
                        }
                    }
                }
            })
        requireView().findViewById<SeekBarExtView>(R.id.barCycleDuration)
            .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(
                    seekBar: SeekBar?,
                    progress: Int,
                    fromUser: Boolean
                ) {
                    // Only user drags write back; progress set from code in showTime is ignored.
                    // Progress maps linearly, so progress 50 of max 100 with a 5 s cap gives 2.5
                    // s.
                    if (fromUser) {
                        var pro: Float =
                            1f * progress / requireView().findViewById<SeekBarExtView>(R.id.barCycleDuration).max * mMaxCycleDuration
                        // A zero position is raised to 0.01 s, so a repeat cycle written here is
                        // never zero.
                        if (pro <= 0) pro = 0.01f
                        mSubtitleViewModel.currentSubtitle.value?.getAnim(AnimType.TYPE_GROUP)?.let {
                            it.cycleDuration = pro
                        }
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                    mListener?.onVideoPause()
                }

                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                    mSubtitleViewModel.currentSubtitle.value?.refreshAnim()
                }
            })
        requireView().findViewById<ColorDragView>(R.id.colorView)
            .setChangedListener(object : ColorDragView.OnColorListener {

                // The chosen color goes to every caption item's ktvColor, then one refresh of
                // captionExtObject applies it.
                override fun onColor(color: Int, index: Int) {
                    mListener?.onVideoPause()

                    mSubtitleViewModel.currentSubtitle.value?.let { s ->
                        s.captionExtObject.captionAll?.let {
                            for (item in it) {
                                item.ktvColor = color
                            }
                        }

                        s.captionExtObject.refresh(false, false)
                    }
                }
            })

        // setSelectColor returns the value used as the x position for scrolling the color row.
        requireView().findViewById<HorizontalScrollView>(R.id.hsvColor).smoothScrollTo(
            requireView().findViewById<ColorDragView>(R.id.colorView).setSelectColor(0), 0
        )
    }

    private fun initSort() {
        // The cast requires the view model's list to be mutable at runtime. Clicking a title moves
        // the pager with animation, and the page callback then runs showTime.
        mTitleAdapter = TitleAdapter(mSubtitleViewModel.getAnimList() as MutableList)
        mTitleAdapter.setOnItemClickListener { _, _, position ->
            requireView().findViewById<ViewPager2>(R.id.viewpager).setCurrentItem(position, true)
            mTitleAdapter.setCheck(position)
        }
        init(
            requireView().findViewById(R.id.rvSort),
            mTitleAdapter,
            requireContext(),
            0
        )
    }

    private fun initPager(sortList: List<Sort>) {
        // An empty list leaves the pager without an adapter.
        if (sortList.isEmpty()) return

        val config = CategoryConfig(true, false, false, false, 0)
        val pagerAdapter = FragmentPagerAdapter(
            childFragmentManager,
            sortList,
            this@SubtitleAnimFragment,
            lifecycle,
            config
        )
        this.mPagerAdapter = pagerAdapter
        requireView().findViewById<ViewPager2>(R.id.viewpager).apply {
            adapter = pagerAdapter
            // Keeps up to three pages on each side of the current one alive instead of recreating
            // them when swiping.
            offscreenPageLimit = 3

            registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                // A page change marks the matching title, scrolls the title list, tells the
                // adapter which page is checked, and redraws the controls for that page's
                // animation type.
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    mTitleAdapter.setCheck(position)
                    requireView().findViewById<RecyclerView>(R.id.rvSort).scrollToPosition(position)
                    mPagerAdapter?.setCheckFragment(position)
                    showTime(getAnimType((mTitleAdapter.getItem(position) as Sort).nameEn))
                }
            })
        }
    }

    /**
     * A category counts as downloaded when FlowPathUtils finds its files at the animation path
     * built from the category's file.
     */
    override fun isDownload(sort: Sort, category: CategoryInfo): Boolean {
        return FlowPathUtils.isDownload(
            FlowPathUtils.getAnimPath(category.networkData.file)
        )
    }

    override fun onCategory(sort: Sort, category: CategoryInfo, position: Int) {
        // Category id "0" removes the animation of this sort's type. Otherwise a local copy is
        // used directly, or the downloaded archive is unpacked to localPath first.
        if (category.networkData.id == "0") {
            setAnim(getAnimType(sort.nameEn), null)
        } else {
            val anim = AnimInfo(sort, category.networkData)
            if (FlowPathUtils.isDownload(anim.localPath)) {
                setAnim(getAnimType(sort.nameEn), anim)
            } else {
                val downPath = category.downPath
                // If either path is null nothing is unzipped and only a generic error toast is
                // shown.
                if (anim.localPath != null && downPath != null) {
                    // The archive is unpacked on the IO dispatcher; setAnim and toasts touch
                    // views, so they switch back to Main. The coroutine is bound to the view
                    // lifecycle and is cancelled if the view is destroyed.
                    viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                        try {
                            FileUtils.unzip(downPath, anim.localPath)
                            withContext(Dispatchers.Main) {
                                setAnim(getAnimType(sort.nameEn), anim)
                            }
                        } catch (e: IOException) {
                            withContext(Dispatchers.Main) {
                                onToast(e.toString())
                            }
                        }
                    }
                } else {
                    onToast(getString(R.string.flow_unknown_error))
                }
            }
        }
    }

    override fun getRestoreId(sort: Sort): String {
        // Returns the id of the animation the subtitle holds for this sort's type, or "0" when it
        // holds none, which is the same id onCategory treats as removal.
        var id = "0"
        if (sort != null) {
            mSubtitleViewModel.currentSubtitle.value?.getAnim(getAnimType(sort.nameEn))?.also {
                id = it.networkData?.id ?: "0"
            }
        }
        return id
    }

    /**
     * With a null animInfo the animation of this type is removed. Either way showTime redraws the
     * controls and the draft is notified with the undo snapshot, which may be null.
     */
    fun setAnim(type: AnimType, animInfo: AnimInfo?) {
        var undo: SubtitleUndo? = null
        mListener?.onVideoPause()
        animInfo?.registered()
        mSubtitleViewModel.currentSubtitle.value?.let {
            if (animInfo != null) {
                // For in and out, the matching handle is used unless it is at or below
                // mMinDuration, in which case 1 s is used; a left handle at 0.05 gives 1 s. Repeat
                // always uses the full video length.
                val duration =
                    when (type) {
                        AnimType.TYPE_IN -> {
                            if (requireView().findViewById<SeekBarDoubleView>(R.id.barAnimDuration).leftProgress <= mMinDuration)
                                1f
                            else
                                requireView().findViewById<SeekBarDoubleView>(R.id.barAnimDuration).leftProgress
                        }
                        AnimType.TYPE_OUT -> {
                            if (requireView().findViewById<SeekBarDoubleView>(R.id.barAnimDuration).rightProgress <= mMinDuration)
                                1f
                            else
                                requireView().findViewById<SeekBarDoubleView>(R.id.barAnimDuration).rightProgress
                        }
                        AnimType.TYPE_GROUP -> {
                            mMaxDuration
                        }
                    }
                // This mirrors onLeft and onRight: isKok animations run for the whole video and
                // the computed duration becomes their cycle.
                if (animInfo.isKok) {
                    animInfo.animDuration = mMaxDuration
                    animInfo.cycleDuration = duration
                } else {
                    // For a repeat animation the cycle comes from the slider scaled by
                    // mMaxCycleDuration, as in onProgressChanged and showTime; in and out
                    // animations play once, so their cycle is 0.
                    animInfo.cycleDuration = if (type == AnimType.TYPE_GROUP) {
                        1f * requireView().findViewById<SeekBarExtView>(R.id.barCycleDuration).progress / requireView().findViewById<SeekBarExtView>(R.id.barCycleDuration).max * mMaxCycleDuration
                    } else {
                        0f
                    }
                    animInfo.animDuration = duration
                }
                // The undo label depends on whether the subtitle already has any animation.
                // saveUndo returns null once mIsModify is set, so later edits add no snapshot.
                undo = if (it.getAnimSize() > 0) {
                    saveUndo(
                        "${getString(R.string.flow_menu_subtitle)} ${getString(R.string.flow_undo_revise)} ${
                            getString(
                                R.string.flow_menu_anim
                            )
                        }"
                    )
                } else {
                    saveUndo(
                        "${getString(R.string.flow_menu_subtitle)} ${getString(R.string.flow_undo_increase)} ${
                            getString(
                                R.string.flow_menu_anim
                            )
                        }"
                    )
                }
            } else {
                undo = saveUndo(
                    "${getString(R.string.flow_menu_subtitle)} ${getString(R.string.flow_undo_delete)} ${
                        getString(
                            R.string.flow_menu_anim
                        )
                    }"
                )
            }
            // The previous animation's cycleDuration overwrites the one just computed, so
            // replacing an existing animation of this type and kind keeps its cycle timing;
            // otherwise the computed value stands.
            it.getAnim(type)?.let { anim ->
                if (animInfo != null && animInfo.isKok == anim.isKok) {
                    animInfo.cycleDuration = anim.cycleDuration
                }
            }
            // The undo snapshot is taken before this call, so it holds the subtitle list from
            // before the change.
            it.setAnim(type, animInfo)
        }
        showTime(type)

        mFlowViewModel.onModifyDraft(undo)
    }

    /**
     * All three controls are hidden first, then only the control for the requested type is shown,
     * and only if the subtitle has an animation it can edit.
     */
    private fun showTime(type: AnimType) {
        val animIn = mSubtitleViewModel.currentSubtitle.value?.getAnim(AnimType.TYPE_IN)
        val animOut = mSubtitleViewModel.currentSubtitle.value?.getAnim(AnimType.TYPE_OUT)
        val animRepeat = mSubtitleViewModel.currentSubtitle.value?.getAnim(AnimType.TYPE_GROUP)

        requireView().findViewById<SeekBarDoubleView>(R.id.barAnimDuration).visibility = View.GONE
        requireView().findViewById<SeekBarExtView>(R.id.barCycleDuration).visibility = View.GONE
        requireView().findViewById<FrameLayout>(R.id.flColor).visibility = View.GONE

        if (animIn != null) {
            // The handle shows cycleDuration for isKok animations and animDuration otherwise, the
            // reverse of what onLeft writes.
            requireView().findViewById<SeekBarDoubleView>(R.id.barAnimDuration).leftProgress = if (animIn.isKok) {
                animIn.cycleDuration
            } else {
                animIn.animDuration
            }
        } else {
            requireView().findViewById<SeekBarDoubleView>(R.id.barAnimDuration).leftProgress = 0f
        }
        if (animOut != null) {
            requireView().findViewById<SeekBarDoubleView>(R.id.barAnimDuration).rightProgress = if (animOut.isKok) {
                animOut.cycleDuration
            } else {
                animOut.animDuration
            }
        } else {
            requireView().findViewById<SeekBarDoubleView>(R.id.barAnimDuration).rightProgress = 0f
        }
        requireView().findViewById<SeekBarDoubleView>(R.id.barAnimDuration).setIsDrawLeft(animIn != null)
        requireView().findViewById<SeekBarDoubleView>(R.id.barAnimDuration).setIsDrawRight(animOut != null)
        // Without a repeat animation the cycle slider is positioned from 1 s.
        val pro: Float = if (animRepeat != null) {
            animRepeat.cycleDuration
        } else 1f
        // The reverse of onProgressChanged: a 2.0 s cycle with a 5 s cap shows progress 40 of 100.
        requireView().findViewById<SeekBarExtView>(R.id.barCycleDuration).progress =
            (pro / mMaxCycleDuration * requireView().findViewById<SeekBarExtView>(R.id.barCycleDuration).max).toInt()

        when (type) {
            AnimType.TYPE_IN, AnimType.TYPE_OUT -> {
                requireView().findViewById<SeekBarDoubleView>(R.id.barAnimDuration).visibility =
                    if (animIn != null || animOut != null) View.VISIBLE else View.GONE
            }
            AnimType.TYPE_GROUP -> {
                requireView().findViewById<SeekBarExtView>(R.id.barCycleDuration).visibility =
                    if (animRepeat != null) View.VISIBLE else View.GONE
            }
        }

        // The color row appears only when the in animation is isKok, preselecting the caption's
        // current ktvColor or 0.
        if (animIn?.isKok == true) {
            requireView().findViewById<FrameLayout>(R.id.flColor).visibility = View.VISIBLE
            requireView().findViewById<HorizontalScrollView>(R.id.hsvColor).smoothScrollTo(
                requireView().findViewById<ColorDragView>(R.id.colorView)
                    .setSelectColor(mSubtitleViewModel.currentSubtitle.value?.captionExtObject?.captionItem?.ktvColor
                        ?: 0), 0
            )
        }
        // The title is checked by the held animation's sort id, or "0" when none is held;
        // lastCheck then gives the position used to sync the title list and pager without page
        // animation.
        val id = mSubtitleViewModel.currentSubtitle.value?.getAnim(type)?.sort?.id
            ?: "0"
        mTitleAdapter.setCheck(id)
        val position = mTitleAdapter.lastCheck
        requireView().findViewById<RecyclerView>(R.id.rvSort).scrollToPosition(position)
        requireView().findViewById<ViewPager2>(R.id.viewpager)
            .setCurrentItem(position, false)
        mPagerAdapter?.refreshSelected()
    }

    /**
     * Any name other than the three keys falls back to TYPE_IN.
     */
    fun getAnimType(name: String): AnimType {
        return when (name) {
            ANIM_OUT -> {
                AnimType.TYPE_OUT
            }
            ANIM_IN -> {
                AnimType.TYPE_IN
            }
            ANIM_REPEAT -> {
                AnimType.TYPE_GROUP
            }
            else -> {
                AnimType.TYPE_IN
            }
        }
    }

    /**
     * Takes a deep snapshot by copying each subtitle with onCopy; isForce takes a snapshot even
     * after mIsModify has been set.
     */
    private fun saveUndo(name: String, isForce: Boolean = false): SubtitleUndo? {
        if (mIsModify && !isForce) return null
        val cacheList = ArrayList<SubtitleInfo>()
        for (stickerInfo in mFlowViewModel.shortVideo.subtitleList) {
            cacheList.add(stickerInfo.onCopy())
        }
        mIsModify = true
        return SubtitleUndo(name, cacheList)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Runs after the view is gone, since the adapter was built on this view's pager and the
        // child fragment manager.
        mPagerAdapter?.release()
    }
}
