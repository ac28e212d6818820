/*
 * Panel for picking in, out and repeat animations for the selected sticker and for setting the in
 * and out durations on a two-thumb bar. Categories come from StickerViewModel: a cached list is
 * used directly, otherwise refreshAnim is called and the observer builds the pages. The rvSort
 * tabs and the viewpager pages are kept on the same index, and showTime syncs the bar, tab and
 * page with the sticker's current animations. A category picked inside a page arrives at
 * onCategory, which unzips the asset first if needed. setAnim then applies it, records an undo
 * snapshot and pushes the sticker to the editor.
 */
package com.dalrivio.veflow.ui.fragment.sticker

import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import com.alvaza.base.lib.utils.FileUtils
import com.dalrivio.common.helper.init
import com.dalrivio.veflow.R
import com.dalrivio.veflow.bean.Sort
import com.dalrivio.veflow.bean.config.CategoryConfig
import com.dalrivio.veflow.bean.data.AnimInfo
import com.dalrivio.veflow.bean.data.CategoryInfo
import com.dalrivio.veflow.bean.data.StickerInfo
import com.dalrivio.veflow.bean.info.StickerUndo
import com.dalrivio.veflow.bean.type.AnimType
import com.dalrivio.veflow.listener.OnCategoryListener
import com.dalrivio.veflow.manager.DataManager
import com.dalrivio.veflow.ui.adapter.FragmentPagerAdapter
import com.dalrivio.veflow.ui.adapter.TitleAdapter
import com.dalrivio.veflow.ui.fragment.BaseFlowFragment
import com.dalrivio.veflow.utils.FlowPathUtils
import com.dalrivio.veflow.viewmodel.StickerViewModel
import com.dalrivio.veflow.widget.SeekBarDoubleView
import java.io.IOException
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Raw sort names from the anim list; they are kept in nameEn after name is replaced by a localized
 * string, so getAnimType can still map them.
 */
private const val ANIM_IN = "in"
private const val ANIM_OUT = "out"
private const val ANIM_REPEAT = "repeat"

class StickerAnimFragment : BaseFlowFragment(), OnCategoryListener {
    /**
     * These getters look the view up on every access, so they only work while the fragment's view
     * exists.
     */
    private val barAnimDuration get() = findViewById<SeekBarDoubleView>(R.id.barAnimDuration)
    private val rvSort get() = findViewById<RecyclerView>(R.id.rvSort)
    private val viewpager get() = findViewById<ViewPager2>(R.id.viewpager)

    private val mStickerViewModel: StickerViewModel by lazy {
        ViewModelProvider(requireActivity())[StickerViewModel::class.java]
    }

    private var mPagerAdapter: FragmentPagerAdapter? = null

    private lateinit var mTitleAdapter: TitleAdapter

    /**
     * Upper bound of the duration bar, replaced in init by the project's duration.
     */
    private var mMaxDuration: Float = 10.0f

    /**
     * Lower bound of the bar, and also the threshold at or below which setAnim ignores the bar and
     * uses 1.0.
     */
    private var mMinDuration: Float = 0.1f

    override fun init() {
        mMaxDuration = mFlowViewModel.shortVideo.duration
        mMinDuration = 0.1f

        initView()
        initSort()
        // Resyncs the bar and tabs, showing the in-animation, whenever the selected sticker
        // changes.
        mStickerViewModel.currentSticker.observe(viewLifecycleOwner) {
            if (::mTitleAdapter.isInitialized) {
                showTime(AnimType.TYPE_IN)
            }
        }

        // On success, every sort is kept; in, out and repeat get localized display names. The list
        // is cached in the view model and the pages are built. On failure, the exception text is
        // toasted.
        mStickerViewModel.getAnimLiveData().observe(viewLifecycleOwner) { result ->
            result.getOrNull()?.let {
                val sortList: MutableList<Sort> = mutableListOf()
                it.forEach { sort ->
                    when (sort.name) {
                        ANIM_REPEAT -> sort.apply {
                            this.name = getString(R.string.flow_anim_repeat)
                            this.nameEn = ANIM_REPEAT
                        }
                        ANIM_IN -> sort.apply {
                            this.name = getString(R.string.flow_anim_in)
                            this.nameEn = ANIM_IN
                        }
                        ANIM_OUT -> sort.apply {
                            this.name = getString(R.string.flow_anim_out)
                            this.nameEn = ANIM_OUT
                        }
                    }
                    sortList.add(sort)
                }
                this.mStickerViewModel.setAnimList(sortList)
                initPager(sortList)
            } ?: run {
                onToast(result.exceptionOrNull().toString())
            }
        }

        // A cached list avoids a reload; an empty cache triggers refreshAnim, and the observer
        // above builds the pages when data arrives.
        val sortInfo = mStickerViewModel.getAnimList()
        if (sortInfo.isNotEmpty()) {
            initPager(sortInfo)
        } else {
            mStickerViewModel.refreshAnim()
        }

        showTime(AnimType.TYPE_IN)
    }


    private fun initView() {
        barAnimDuration.setMinValue(mMinDuration)
        barAnimDuration.setMaxValue(mMaxDuration)
        // onLeft and onRight write the dragged value live into the in and out animation; a side
        // with no animation is left unchanged. onUp rebuilds the sticker's animation and pushes it
        // to the editor.
        barAnimDuration.addDoubleListener(object : SeekBarDoubleView.OnDoubleDragListener {
            override fun onDown() {
                mListener?.onVideoPause()
            }

            override fun onUp() {
                mStickerViewModel.currentSticker.value?.let {
                    it.refreshAnim()
                    DataManager.updateSticker(
                        mListener?.getEditorVideo(),
                        it,
                        true
                    )
                }
            }

            override fun onLeft(pro: Float) {
                mStickerViewModel.currentSticker.value?.getAnim(AnimType.TYPE_IN)?.let {
                    it.animDuration = pro
                }
            }

            override fun onRight(pro: Float) {
                mStickerViewModel.currentSticker.value?.getAnim(AnimType.TYPE_OUT)?.let {
                    it.animDuration = pro
                }
            }
        })
    }


    private fun initSort() {
        mTitleAdapter = TitleAdapter(mStickerViewModel.getAnimList() as MutableList)
        // Tapping a tab scrolls the pager to the same index with animation and checks the tab.
        mTitleAdapter.setOnItemClickListener { _, _, position ->
            viewpager.setCurrentItem(position, true)
            mTitleAdapter.setCheck(position)
        }
        rvSort.init(
            this.mTitleAdapter,
            requireContext(),
            0
        )
    }


    private fun initPager(sortList: List<Sort>) {
        // With no sorts, no adapter is created and the pager stays empty.
        if (sortList.isEmpty()) {
            return
        }

        mPagerAdapter = FragmentPagerAdapter(
            childFragmentManager,
            sortList,
            this@StickerAnimFragment,
            this.lifecycle,
            CategoryConfig(true)
        )
        viewpager.adapter = mPagerAdapter
        // Keeps up to three pages on each side of the current one alive, so switching tabs does
        // not recreate them.
        viewpager.offscreenPageLimit = 3

        viewpager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                mTitleAdapter.setCheck(position)
                rvSort.scrollToPosition(position)
                mPagerAdapter?.setCheckFragment(position)

                // The page's sort maps to an animation type, so the bar and check state follow the
                // swiped page.
                showTime(getAnimType(mTitleAdapter.getItem(position).nameEn))
            }
        })
    }


    /**
     * A null animInfo removes the animation of that type. The duration defaults to 1.0, and in and
     * out take the bar's thumb only when it is above mMinDuration: with a minimum of 0.1, a left
     * thumb at 0.8 gives 0.8 and one at 0.05 gives 1.0. A group animation spans the whole project
     * duration. With no current sticker, undo stays null, but showTime and onModifyDraft still
     * run.
     */
    internal fun setAnim(type: AnimType, animInfo: AnimInfo?) {
        mListener?.onVideoPause()
        animInfo?.registered()

        var undo: StickerUndo? = null
        mStickerViewModel.currentSticker.value?.let {
            if (animInfo != null) {
                var duration = 1.0f
                when (type) {
                    AnimType.TYPE_IN -> {
                        if (barAnimDuration.leftProgress > mMinDuration) {
                            duration = barAnimDuration.leftProgress
                        }
                    }
                    AnimType.TYPE_OUT -> {
                        if (barAnimDuration.rightProgress > mMinDuration) {
                            duration = barAnimDuration.rightProgress
                        }
                    }
                    AnimType.TYPE_GROUP -> {
                        duration = mMaxDuration
                    }
                }
                animInfo.animDuration = duration
                undo = saveUndo(
                    if (it.getAnimSize() > 0) {
                        getString(R.string.flow_menu_sticker) + " " + getString(R.string.flow_undo_revise) + " " + getString(
                            R.string.flow_menu_anim
                        )
                    } else {
                        getString(R.string.flow_menu_sticker) + " " + getString(R.string.flow_undo_increase) + " " + getString(
                            R.string.flow_menu_anim
                        )
                    }
                )
            } else {
                undo = saveUndo(
                    getString(R.string.flow_menu_sticker) + " " + getString(R.string.flow_undo_delete) + " " + getString(
                        R.string.flow_menu_anim
                    )
                )
            }
            // Runs after saveUndo, so the snapshot holds the stickers as they were before this
            // change.
            it.setAnim(type, animInfo)
            DataManager.updateSticker(mListener?.getEditorVideo(), it, true)
        }
        showTime(type)
        mFlowViewModel.onModifyDraft(undo)
    }


    private fun showTime(type: AnimType) {
        val tmpIn = mStickerViewModel.currentSticker.value?.getAnim(AnimType.TYPE_IN)
        val tmpOut = mStickerViewModel.currentSticker.value?.getAnim(AnimType.TYPE_OUT)

        // The bar is hidden while its values are updated; missing animations give 0 and an undrawn
        // thumb. It becomes visible for in or out if either animation exists, and stays hidden for
        // the group type.
        barAnimDuration.visibility = View.INVISIBLE
        barAnimDuration.leftProgress = tmpIn?.animDuration ?: 0f
        barAnimDuration.rightProgress = tmpOut?.animDuration ?: 0f
        barAnimDuration.setIsDrawLeft(tmpIn != null)
        barAnimDuration.setIsDrawRight(tmpOut != null)
        when (type) {
            AnimType.TYPE_IN -> {
                barAnimDuration.visibility =
                    if ((tmpIn == null && tmpOut == null)) View.INVISIBLE else View.VISIBLE
            }
            AnimType.TYPE_OUT -> {
                barAnimDuration.visibility =
                    if ((tmpIn == null && tmpOut == null)) View.INVISIBLE else View.VISIBLE
            }
            else -> {
            }
        }

        // Checks the tab whose sort matches the sticker's animation of this type, or "0" when
        // there is none, then moves the page there without animation.
        val networkId =
            mStickerViewModel.currentSticker.value?.getAnim(type)?.sort?.id ?: "0"
        mTitleAdapter.setCheck(networkId)
        val checked = mTitleAdapter.lastCheck
        rvSort.scrollToPosition(checked)
        viewpager.setCurrentItem(checked, false)
        mPagerAdapter?.refreshSelected()
    }


    /**
     * Any unknown name falls back to the in type.
     */
    internal fun getAnimType(name: String): AnimType {
        return when (name) {
            ANIM_REPEAT -> AnimType.TYPE_GROUP
            ANIM_IN -> AnimType.TYPE_IN
            ANIM_OUT -> AnimType.TYPE_OUT
            else -> AnimType.TYPE_IN
        }
    }


    /**
     * Deep-copies every sticker only on the first change while mIsModify is false, then sets the
     * flag; later calls return null, so onModifyDraft then receives no new undo.
     */
    private fun saveUndo(name: String): StickerUndo? {
        if (!mIsModify) {
            val items: MutableList<StickerInfo> = mutableListOf()
            mFlowViewModel.shortVideo.stickerList.forEach {
                items.add(it.onCopy())
            }
            this.mIsModify = true
            return StickerUndo(name, items)
        }
        return null
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Lets the pager adapter release its resources once the view is gone.
        mPagerAdapter?.release()
    }

    override fun getLayoutId(): Int {
        return R.layout.flow_fragment_sticker_anim
    }

    /**
     * A category counts as downloaded when its animation path, derived from the category file,
     * exists according to FlowPathUtils.
     */
    override fun isDownload(sort: Sort, category: CategoryInfo): Boolean {
        return FlowPathUtils.isDownload(FlowPathUtils.getAnimPath(category.networkData.file))
    }

    override fun onCategory(sort: Sort, category: CategoryInfo, position: Int) {
        // The id "0" entry means none and removes the animation of this sort's type.
        if (category.networkData.id == "0") {
            setAnim(getAnimType(sort.nameEn), null)
        } else {
            val info = AnimInfo(sort, category.networkData)
            if (FlowPathUtils.isDownload(info.localPath)) {
                setAnim(getAnimType(sort.nameEn), info)
            } else {
                val downloadPath = category.downPath
                if (info.localPath != null && downloadPath != null) {
                    // Unzips on the IO dispatcher inside the view lifecycle scope, then applies
                    // the animation on the main thread; an IOException is toasted instead.
                    viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                        try {
                            FileUtils.unzip(
                                downloadPath, info.localPath
                            )
                            withContext(Dispatchers.Main) {
                                setAnim(getAnimType(sort.nameEn), info)
                            }
                        } catch (e: IOException) {
                            withContext(Dispatchers.Main) {
                                onToast(e.toString())
                            }
                        }
                    }
                } else {
                    // Without both a local path and a download path, nothing can be unpacked, so
                    // only a generic error is shown.
                    val message = getString(R.string.flow_unknown_error)
                    onToast(message)
                }
            }
        }
    }

    /**
     * Reports the id of the sticker's current animation for this sort's type, or "0" when there is
     * none, matching the none entry handled in onCategory.
     */
    override fun getRestoreId(sort: Sort): String {
        return sort?.let {
            mStickerViewModel.currentSticker.value?.getAnim(getAnimType(it.nameEn))?.networkData?.id
                ?: "0"
        } ?: "0"
    }

    companion object {

        @JvmStatic
        fun newInstance(): StickerAnimFragment {
            return StickerAnimFragment()
        }

    }
}
