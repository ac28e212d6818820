/*
 * Runs the flow-path menu on top of BaseFlowFragment, using its mFlowViewModel, mListener and
 * mIsModify. init sets the preview to its non-flow state, then adds the path and magnifier
 * overlays to the listener's containers and wires the buttons. Every change to paths, speed or
 * cycle follows the same order: saveUndo, update the draft, onRefresh(ProjectDraftFlow(true)),
 * then onModifyDraft. As a result, only the first change in a session carries an undo record and
 * later ones pass null. Speed and cycle open child panels in topFragment. Back closes those panels
 * before it saves and rebuilds, and onDestroyView removes the two overlays it added.
 */
package com.dalrivio.veflow.ui.fragment

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.TextView
import com.dalrivio.common.base.BaseFragment
import com.dalrivio.veflow.R
import com.dalrivio.veflow.bean.info.FilterLiquifyUndo
import com.dalrivio.veflow.bean.type.ProjectDraftBuild
import com.dalrivio.veflow.bean.type.ProjectDraftFlow
import com.dalrivio.veflow.listener.menu.OnMenuCycleListener
import com.dalrivio.veflow.listener.menu.OnSpeedListener
import com.dalrivio.veflow.ui.fragment.common.SpeedFragment
import com.dalrivio.veflow.ui.fragment.flow.CycleFragment
import com.dalrivio.veflow.widget.MagnifierView
import com.dalrivio.veflow.widget.SeekBarExtView
import com.dalrivio.veflow.widget.flowpath.FlowPathView
import com.dalrivio.veflow.widget.flowpath.FlowPathView.FlowMode
import com.dalrivio.veflow.widget.flowpath.FlowPathView.OperationMode

/**
 * Divisor for the decode sample size in cover, so the magnifier's picture is about this size on
 * its long side.
 */
private const val COVER_MAX = 720//封面的分辨率
/**
 * Upper bound when clamping speed to 0..maxSpeed in onClickSpeed.
 */
private const val maxSpeed = 5//设置支持变速的最大值

/**
 * 流动: draws flow paths on the still picture through a FlowPathView laid over the preview, with
 * the brushes and modes of that view, a magnifier under the finger, and the flow's speed and
 * cycle. Each change renders the paths into the draft's liquify and refreshes the preview.
 */
class FlowFragment : BaseFlowFragment() {

    companion object {
        @JvmStatic
        fun newInstance(): FlowFragment {
            return FlowFragment()
        }
    }

    /**
     * Added to the listener's container rather than to this fragment's layout, so onDestroyView
     * must remove it explicitly.
     */
    private var mFlowPathView: FlowPathView? = null
    private var mMagnifierView: MagnifierView? = null
    /**
     * The speed or cycle panel last shown by changeMenuLevel. hideFragment removes it.
     */
    private var mCurrentFragment: BaseFragment? = null

    override fun getLayoutId(): Int = R.layout.flow_fragment_flow

    override fun init() {
        findViewById<TextView>(R.id.tvTitle).text = getString(R.string.flow_menu_anim)
        findViewById<ImageView>(R.id.btnSure).setOnClickListener { onBackPressed() }
        findViewById<ImageView>(R.id.btnPlay).setOnClickListener {
            // Toggles by the editor's current isPlaying. The icon changes only through the
            // mPlayStatue observer below.
            mListener?.let { if (it.getEditorView().isPlaying) it.onVideoPause() else it.onVideoStart() }
        }
        mFlowViewModel.mPlayStatue.observe(viewLifecycleOwner) {
            findViewById<ImageView>(R.id.btnPlay).setImageResource(if (it) R.drawable.flow_ic_pause else R.drawable.flow_ic_play)
        }
        // The preview is rebuilt with the picture and its flow only while paths are drawn.
        mFlowViewModel.onRefresh(ProjectDraftFlow(false))
        initPathView()
        // initPathView must run first. The mode check made in initMenu calls setMode, which
        // returns early while mFlowPathView is still null.
        initMenu()
    }

    private fun initPathView() {
        val pathView = FlowPathView(requireContext())
        mFlowPathView = pathView
        mListener?.getContainer()?.addView(
            pathView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
        // The saved paths are converted against the view's size, so they wait for its layout.
        pathView.post { pathView.initData(mFlowViewModel.shortVideo.trackInfo) }
        // The magnifier is a square twice this dimension, pinned top-left in the top container.
        val size = resources.getDimensionPixelSize(R.dimen.flow_two_menu_height)
        mMagnifierView = MagnifierView(requireContext()).apply {
            // Null when the draft has no media path, in which case the magnifier gets no bitmap.
            mShowBitmap = cover(mFlowViewModel.shortVideo.mediaInfo.getMediaObject()?.mediaPath)
        }
        mListener?.getTopContainer()?.addView(
            mMagnifierView, FrameLayout.LayoutParams(size * 2, size * 2, Gravity.START or Gravity.TOP)
        )
        pathView.mListener = object : FlowPathView.FlowTouchListener {
            override fun onTouchDown(x: Float, y: Float) {
                // Touching a path pauses playback. The magnifier follows the finger and draws only
                // while it is down.
                mListener?.onVideoPause()
                mMagnifierView?.setFactor(x, y)
                mMagnifierView?.mIsDraw = true
            }

            override fun onTouchMove(x: Float, y: Float) {
                mMagnifierView?.setFactor(x, y)
            }

            override fun onTouchUp() {
                mMagnifierView?.mIsDraw = false
            }
        }
        // 0 only refreshes the buttons; 1 undo, 2 redo, 3 a new path and 4 an adjusted scope
        // change the flow.
        pathView.mRevokeAndUndoLiveData.observe(viewLifecycleOwner) {
            findViewById<View>(R.id.btnRevoke).isEnabled = pathView.isRevoke()
            findViewById<View>(R.id.btnUndo).isEnabled = pathView.isUndo()
            if (it > 0) {
                onFlowChanged()
            }
        }
        pathView.mAnchorLiveData.observe(viewLifecycleOwner) {
            // The anchor button's selected state mirrors the view's anchor live data.
            findViewById<View>(R.id.btnAnchor).isSelected = it
        }
    }

    private fun initMenu() {
        // Undo and redo call only the view. The re-render comes back through
        // mRevokeAndUndoLiveData.
        findViewById<View>(R.id.btnRevoke).setOnClickListener { mFlowPathView?.revoke() }
        findViewById<View>(R.id.btnUndo).setOnClickListener { mFlowPathView?.undo() }
        findViewById<View>(R.id.btnAnchor).setOnClickListener { mFlowPathView?.railingTrack() }
        findViewById<View>(R.id.btnEmpty).setOnClickListener {
            // Clearing re-renders directly with onFlowChanged after the view empties its paths.
            mFlowPathView?.onEmpty()
            onFlowChanged()
        }
        findViewById<View>(R.id.btnSpeed).setOnClickListener { onClickSpeed() }
        findViewById<View>(R.id.btnCycle).setOnClickListener { onClickCycle() }
        // An unrecognised id falls back to SPORTS. The view gets the mode first, then setMode
        // adjusts the panel.
        findViewById<RadioGroup>(R.id.rgMode).setOnCheckedChangeListener { _, id ->
            val mode = when (id) {
                R.id.btnFixed -> FlowMode.FIXED
                R.id.btnErase -> FlowMode.ERASE
                R.id.btnFreeze -> FlowMode.FREEZE
                R.id.btnThaw -> FlowMode.THAW
                R.id.btnRailing -> FlowMode.RAILING
                else -> FlowMode.SPORTS
            }
            mFlowPathView?.setModel(mode)
            setMode(mode)
        }
        // Any id other than move or adjust selects ADD.
        findViewById<RadioGroup>(R.id.rgOperation).setOnCheckedChangeListener { _, id ->
            mFlowPathView?.setOperationMode(
                when (id) {
                    R.id.btnMove -> OperationMode.MOVE
                    R.id.btnAdjust -> OperationMode.ADJUST
                    else -> OperationMode.ADD
                }
            )
        }
        // The bar sets the motion brush's scope in SPORTS and the brush width otherwise; while it
        // is dragged the view shows the size as a dot.
        findViewById<SeekBarExtView>(R.id.seekBar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                val view = mFlowPathView ?: return
                // Ignores progress set by code, such as in setMode, so that showing a factor never
                // writes it back.
                if (!fromUser) return
                // For example, progress 30 on a max of 100 gives a factor of 0.3.
                val value = progress * 1f / seekBar.max
                if (findViewById<RadioGroup>(R.id.rgMode).checkedRadioButtonId == R.id.btnSports) {
                    view.mScopeFactor = value
                } else {
                    view.mWidthFactor = value
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                mFlowPathView?.mIsShowFactor = true
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                mFlowPathView?.mIsShowFactor = false
            }
        })
        // Checking SPORTS fires the mode listener, which runs setMode and loads the scope factor
        // into the bar.
        findViewById<RadioGroup>(R.id.rgMode).check(R.id.btnSports)
        findViewById<RadioGroup>(R.id.rgOperation).check(R.id.btnAdd)
    }

    private fun setMode(mode: FlowMode) {
        val view = mFlowPathView ?: return
        // The operation choice is shown only for SPORTS and RAILING, and the anchor only for
        // RAILING. The bar is hidden in RAILING.
        findViewById<View>(R.id.rgOperation).visibility =
            if (mode == FlowMode.SPORTS || mode == FlowMode.RAILING) View.VISIBLE else View.INVISIBLE
        findViewById<View>(R.id.btnAnchor).visibility = if (mode == FlowMode.RAILING) View.VISIBLE else View.GONE
        findViewById<SeekBarExtView>(R.id.seekBar).run {
            visibility = if (mode == FlowMode.RAILING) View.INVISIBLE else View.VISIBLE
            // The bar shows the factor of the new mode. For example, a width factor of 0.25 with
            // max 100 gives 25.
            progress = ((if (mode == FlowMode.SPORTS) view.mScopeFactor else view.mWidthFactor) * max).toInt()
        }
        // Every mode change resets the operation to ADD.
        findViewById<RadioGroup>(R.id.rgOperation).check(R.id.btnAdd)
    }

    /**
     * Renders the paths into the liquify, keeps them in the draft and refreshes the preview. The
     * first change since the menu opened records the undo step with the liquify and paths as they
     * were.
     */
    private fun onFlowChanged() {
        // saveUndo runs before startTrack and before trackInfo is replaced, so its snapshot holds
        // the liquify and paths from before this change.
        val view = mFlowPathView ?: return
        val draft = mFlowViewModel.shortVideo
        val undo = saveUndo(getString(R.string.flow_undo_revise) + " " + getString(R.string.flow_menu_anim))
        view.startTrack(draft)
        draft.trackInfo.clear()
        // The draft's path list is replaced with the view's current list, not merged into it.
        draft.trackInfo.addAll(view.getTrackList())
        mFlowViewModel.onRefresh(ProjectDraftFlow(true))
        mFlowViewModel.onModifyDraft(undo)
    }

    private fun saveUndo(name: String): FilterLiquifyUndo? {
        // The first call flips the shared flag and snapshots a copy of the liquify info and a new
        // list of the paths. Later calls return null, and nothing here resets the flag.
        if (!mIsModify) {
            mIsModify = true
            return FilterLiquifyUndo(name, mFlowViewModel.shortVideo.filterLiquifyInfo.onCopy(), mFlowViewModel.shortVideo.trackInfo.toList())
        }
        return null
    }

    private fun onClickSpeed() {
        changeMenuLevel(SpeedFragment.newInstance().apply {
            setListener(object : OnSpeedListener {
                override val initValue: Float
                    get() = mFlowViewModel.shortVideo.filterLiquifyInfo.speed

                override fun onChange(value: Float) {
                    val undo = saveUndo(getString(R.string.flow_undo_revise) + " " + getString(R.string.flow_flow_speed))
                    // Clamped, so 7.5 becomes 5 and -1 becomes 0.
                    mFlowViewModel.shortVideo.filterLiquifyInfo.speed = value.coerceIn(0f, maxSpeed.toFloat())
                    mFlowViewModel.onRefresh(ProjectDraftFlow(true))
                    mFlowViewModel.onModifyDraft(undo)
                }
            })
        })
    }

    private fun onClickCycle() {
        changeMenuLevel(CycleFragment.newInstance().apply {
            setListener(object : OnMenuCycleListener {
                override val initCycle: Int
                    get() = mFlowViewModel.shortVideo.filterLiquifyInfo.cycle

                override fun onCycleType(type: Int) {
                    val undo = saveUndo(getString(R.string.flow_undo_revise) + " " + getString(R.string.flow_flow_cycle))
                    // The chosen type is stored as given, with no range check.
                    mFlowViewModel.shortVideo.filterLiquifyInfo.cycle = type
                    mFlowViewModel.onRefresh(ProjectDraftFlow(true))
                    mFlowViewModel.onModifyDraft(undo)
                }

                override fun onCancel() {
                    // Cancel only hides the panel. The cycle stays at its last value.
                    mCurrentFragment?.let { hideFragment(it) }
                }
            })
        })
    }

    private fun changeMenuLevel(f: BaseFragment) {
        mCurrentFragment = f
        findViewById<FrameLayout>(R.id.topFragment).visibility = View.VISIBLE
        // Each panel replaces the previous one in topFragment. commitAllowingStateLoss does not
        // throw if the state is already saved.
        childFragmentManager.beginTransaction().replace(R.id.topFragment, f).commitAllowingStateLoss()
    }

    private fun hideFragment(f: BaseFragment) {
        // Acts only while the panel is visible, so a second call does nothing.
        if (findViewById<FrameLayout>(R.id.topFragment).visibility == View.VISIBLE) {
            findViewById<FrameLayout>(R.id.topFragment).visibility = View.GONE
            childFragmentManager.beginTransaction().remove(f).commitAllowingStateLoss()
        }
    }

    /** the picture, its long side at most COVER_MAX, for the magnifier */
    private fun cover(path: String?): Bitmap? {
        path ?: return null
        // The first decode reads only the bounds to size the sample.
        val op = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, op)
        // Integer division, clamped to at least 1. For example, 3000×2000 gives 3000/720 = 4,
        // which decodes at about 750×500. A 500 px picture gives 0, which is clamped to 1.
        op.inSampleSize = (maxOf(op.outWidth, op.outHeight) / COVER_MAX).coerceAtLeast(1)
        op.inJustDecodeBounds = false
        return BitmapFactory.decodeFile(path, op)
    }

    /**
     * Back closes an open speed or cycle panel first; otherwise it ends an open railing, saves
     * the draft, rebuilds the whole preview and closes the menu.
     */
    override fun onBackPressed(): Int {
        // Both branches return 0. The first only closes the panel and keeps the menu open.
        if (findViewById<FrameLayout>(R.id.topFragment).visibility == View.VISIBLE) {
            mCurrentFragment?.let { hideFragment(it) }
            return 0
        }
        // An open railing is ended before the draft is saved, so its path is included. The full
        // preview is then rebuilt and the menu closed.
        mFlowPathView?.endRailing()
        mFlowViewModel.saveDraft()
        mFlowViewModel.onRefresh(ProjectDraftBuild)
        mListener?.onCancel()
        return 0
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Removes the overlays that initPathView added to the listener's containers.
        mListener?.getContainer()?.removeView(mFlowPathView)
        mListener?.getTopContainer()?.removeView(mMagnifierView)
    }
}
