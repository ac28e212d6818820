/*
 * Runs the sticker editing screen over a video preview: it places a DragView in the listener's
 * container, links it to DragHelper, and turns drag gestures into preview-relative rects and
 * angles on the current sticker, which DataManager then pushes to the editor. Selection lives in
 * the activity-scoped StickerViewModel's currentSticker, and every path (list taps, preview taps,
 * copy, delete, new) goes through setCurrent so one observer updates the mask, DragHelper, seek
 * position and list highlight. Each edit takes a StickerUndo snapshot before changing data and
 * hands it to onModifyDraft afterwards. Style and animation panels open as a child fragment in
 * topFragment, and that container's visibility is the flag for whether a panel is open.
 */
package com.dalrivio.veflow.ui.fragment

import android.graphics.Matrix
import android.graphics.RectF
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.alvaza.models.FlipType
import com.dalrivio.common.base.BaseFragment
import com.dalrivio.common.helper.init
import com.dalrivio.veflow.R
import com.dalrivio.veflow.bean.data.StickerInfo
import com.dalrivio.veflow.bean.info.StickerUndo
import com.dalrivio.veflow.bean.type.AnimType
import com.dalrivio.veflow.helper.DragHelper
import com.dalrivio.veflow.manager.DataManager
import com.dalrivio.veflow.manager.ValueManager
import com.dalrivio.veflow.ui.adapter.BaseInfoAdapter
import com.dalrivio.veflow.ui.fragment.sticker.StickerAnimFragment
import com.dalrivio.veflow.ui.fragment.sticker.StyleFragment
import com.dalrivio.veflow.viewmodel.StickerViewModel
import com.dalrivio.veflow.widget.DragView

class StickerFragment : BaseFlowFragment() {

    private lateinit var mDragView: DragView
    /**
     * Scoped to the activity, so currentSticker outlives this fragment's view; onDestroyView
     * clears it for that reason.
     */
    private val mStickerViewModel: StickerViewModel by lazy {
        ViewModelProvider(requireActivity())[StickerViewModel::class.java]
    }
    private lateinit var mStickerAdapter: BaseInfoAdapter<StickerInfo>
    /**
     * Set by newSticker just before it clears the selection, so the observer's null branch leaves
     * the panel alone; that branch resets it to false.
     */
    private var mNewAddSticker = false
    private var mGestureDetector: GestureDetector? = null
    /**
     * Last child placed in topFragment; back handling asks it first and hides it only when its
     * onBackPressed returns -1.
     */
    private var mCurrentFragment: BaseFragment? = null

    override fun init() {
        initView()
        initAdded()
        // While playing, the drag overlay is hidden and the button shows the pause icon; when
        // paused, both are reversed.
        mFlowViewModel.mPlayStatue
            .observe(viewLifecycleOwner) {
                mDragView.visibility = if (it) {
                    View.INVISIBLE
                } else {
                    View.VISIBLE
                }
                requireView().findViewById<ImageView>(R.id.btnPlay)
                    .setImageResource(if (it) R.drawable.flow_ic_pause else R.drawable.flow_ic_play)
            }
        // On a selection, the editor seeks to the end of the sticker's in-animation (cycleDuration
        // when isKok, else animDuration) and the list highlights it by markId. On null, the mask
        // returns, the drag frame collapses to an empty rect and -1 clears the highlight.
        mStickerViewModel.currentSticker
            .observe(viewLifecycleOwner) {
                if (null != it) {
                    requireView().findViewById<View>(R.id.menuMask).visibility = View.GONE
                    DragHelper.selectedSticker(it)
                    val item = it.getAnim(AnimType.TYPE_IN)
                    item?.let { info ->
                        mListener?.getEditorView()
                            ?.seekTo(if (info.isKok) info.cycleDuration else info.animDuration)
                    }
                    mStickerAdapter.setLastChecked(it.markId)
                } else {
                    requireView().findViewById<View>(R.id.menuMask).visibility = View.VISIBLE
                    mDragView.setShowRect(RectF())
                    DragHelper.selectedSticker(null)
                    mStickerAdapter.setLastChecked(-1)
                    // Clearing the selection also closes an open panel, if it agrees, except when
                    // newSticker caused the clear.
                    if (!mNewAddSticker) {
                        if (requireView().findViewById<FrameLayout>(R.id.topFragment).visibility == View.VISIBLE) {
                            if (mCurrentFragment?.onBackPressed() == -1) {
                                mCurrentFragment?.let { f ->
                                    hideFragment(f)
                                }
                            }
                        }
                    }
                    mNewAddSticker = false
                }
            }

        onClickSelected()
    }

    private fun initView() {
        requireView().findViewById<TextView>(R.id.tvTitle).text = getString(R.string.flow_menu_sticker)
        requireView().findViewById<ImageView>(R.id.btnSure)
            .setOnClickListener {
                onBackPressed()
            }
        requireView().findViewById<ImageView>(R.id.btnPlay)
            .setOnClickListener {
                mListener?.let {
                    if (it.getEditorView().isPlaying) {
                        it.onVideoPause()
                    } else {
                        it.onVideoStart()
                    }
                }
            }

        requireView().findViewById<ImageView>(R.id.btnAdd)
            .setOnClickListener {
                newSticker()
            }
        // Created in code and attached to the listener's container; DragHelper receives it even if
        // mListener is null, and onDestroyView recycles it.
        mDragView = DragView(context, null).apply {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
            )
        }
        mListener?.getContainer()?.addView(mDragView)
        DragHelper.initSticker(mDragView)
        mDragView.setListener(object : DragView.OnDragListener {

            // Captured at touch down and committed at touch up, so one drag gesture yields at most
            // one undo entry; saveUndo returns null here once mIsModify is true.
            private var stickerUndo: StickerUndo? = null

            override fun onTouchDown() {
                stickerUndo = saveUndo(
                    "${getString(R.string.flow_undo_adjust)} ${getString(R.string.flow_menu_sticker)}"
                )
            }

            // Converts the pixel rect to fractions of the preview, e.g. left 270 on a 1080-wide
            // preview becomes 0.25, lets DragHelper.dragBorder adjust it, then stores it with the
            // angle on the current sticker and redraws. Null rects are ignored; the result is
            // always true.
            override fun onRectChange(rectF: RectF?, angle: Float): Boolean {
                if (null != rectF) {
                    mShowRectF.set(
                        rectF.left / getWidth(),
                        rectF.top / getHeight(),
                        rectF.right / getWidth(),
                        rectF.bottom / getHeight()
                    )
                    mShowRectF.set(DragHelper.dragBorder(mShowRectF))
                    mStickerViewModel.currentSticker.value?.let { sticker ->
                        sticker.angle = angle
                        sticker.showRectF.set(mShowRectF)
                    }
                    refreshSticker()
                }
                return true
            }

            // Double-tap state: clickNum counts taps on the selected sticker and time holds the
            // last tap's clock, 0 after a selection change.
            private var clickNum = 0
            private var time = 0L
            // Runs only when the touch did not land on the selected sticker. Each sticker is
            // tested in its own frame: the tap, in pixels, is rotated by minus the sticker's
            // angle about the sticker's centre, then scaled to a fraction of the preview size and
            // checked against its unrotated rect. The list is walked in reverse so the last added,
            // drawn on top, wins.
            private val mShowRectF = RectF()
            override fun onClick(isSelected: Boolean, x: Float, y: Float) {
                if (!isSelected) {
                    // Hit-test from the topmost sticker, undoing each sticker's rotation first
                    var result: StickerInfo? = null
                    for (item in mFlowViewModel.shortVideo.stickerList.reversed()) {
                        val rectF = item.showRectF
                        val matrix = Matrix()
                        // The rect is stored as fractions, so its centre is scaled back to pixels
                        // to rotate the tap around the same point the sticker turns about.
                        matrix.setRotate(-item.angle, rectF.centerX() * getWidth(), rectF.centerY() * getHeight())
                        // Show rects are stored as fractions of the preview, so the rotated tap is
                        // scaled the same way before the test. On a 1080x1920 preview, (540, 960)
                        // becomes (0.5, 0.5).
                        val m = floatArrayOf(x, y)
                        matrix.mapPoints(m)
                        if (rectF.contains(m[0] / getWidth(), m[1] / getHeight())) {
                            result = item
                            break
                        }
                    }
                    // With time at 0, the next tap on the now-selected sticker passes the time ==
                    // 0L test however long the user waits.
                    time = 0L
                    onClickSelected(result)
                } else {
                    // Two clicks within 300 ms open the editor
                    if (System.currentTimeMillis() - time < 300 || time == 0L) {
                        clickNum++
                        if (clickNum >= 2) {
                            clickNum = 0
                            onEdit()
                        }
                    } else {
                        clickNum = 1
                    }
                    time = System.currentTimeMillis()
                }
            }

            override fun onAlign(align: Int) {

            }

            override fun onClickOther(position: Int) {
            }

            override fun onEdit() {
                onClickEditSticker()
            }

            override fun onDelete() {
                onClickDelete()
            }

            // Both size getters feed onRectChange's normalisation and the hit test, so the two
            // always use the same preview size.
            override fun getWidth(): Float {
                return ValueManager.previewWidth
            }

            override fun getHeight(): Float {
                return ValueManager.previewHeight
            }

            // Closes the border hint and commits the snapshot from onTouchDown, which may be null.
            override fun onTouchUp() {
                DragHelper.closeDragBorder()
                mFlowViewModel.onModifyDraft(stickerUndo)
            }
        })
        requireView().findViewById<ImageView>(R.id.btnEdit)
            .setOnClickListener {
                onClickEditSticker()
            }

        requireView().findViewById<ImageView>(R.id.btnCopy)
            .setOnClickListener {
                onClickCopy()
            }
        // Toggles between none and horizontal; any other flip type also becomes none. The forced
        // snapshot records every mirror.
        requireView().findViewById<ImageView>(R.id.btnMirroring)
            .setOnClickListener {
                mStickerViewModel.currentSticker.value?.let {
                    val stickerUndo = saveUndo(
                        "${getString(R.string.flow_undo_adjust)} ${getString(R.string.flow_menu_sticker)}", true
                    )
                    if (it.flipType == FlipType.FLIP_TYPE_NONE) {
                        it.flipType = FlipType.FLIP_TYPE_HORIZONTAL
                    } else {
                        it.flipType = FlipType.FLIP_TYPE_NONE
                    }
                    refreshSticker()
                    mFlowViewModel.onModifyDraft(stickerUndo)
                }
            }

        requireView().findViewById<ImageView>(R.id.btnReset)
            .setOnClickListener {
                // The snapshot is taken even when nothing is selected; refreshSticker then sends a
                // null sticker to DataManager.
                val stickerUndo = saveUndo(
                    "${getString(R.string.flow_undo_reset)} ${getString(R.string.flow_menu_sticker)}", true
                )
                mStickerViewModel.currentSticker.value?.let {
                    it.onReset()
                }
                refreshSticker()
                mFlowViewModel.onModifyDraft(stickerUndo)
            }
        requireView().findViewById<ImageView>(R.id.btnDelete)
            .setOnClickListener {
                // Taken before onClickDelete, which removes the sticker and clears the selection.
                val stickerUndo = saveUndo(
                    "${getString(R.string.flow_undo_delete)} ${getString(R.string.flow_menu_sticker)}", true
                )
                onClickDelete()
                mFlowViewModel.onModifyDraft(stickerUndo)
            }
        requireView().findViewById<ImageView>(R.id.btnAnim)
            .setOnClickListener {
                changeMenuLevel(StickerAnimFragment.newInstance().also {
                    it.setListener(mListener)
                })
            }
        // A click on the list itself, not on an item, passes null and clears the selection unless
        // a panel is open.
        requireView().findViewById<RecyclerView>(R.id.rvAdded)
            .setOnClickListener {
                onClickSelected()
            }
    }

    private fun initAdded() {
        // The adapter wraps the live stickerList, so every change to that list is followed by
        // notifyDataSetChanged.
        mStickerAdapter = BaseInfoAdapter(mFlowViewModel.shortVideo.stickerList)
        mStickerAdapter.setOnItemClickListener { _, _, position ->
            onClickSelected(mStickerAdapter.getItem(position))
        }
        requireView().findViewById<RecyclerView>(R.id.rvAdded)
            .init(mStickerAdapter, requireContext(), 0)

        // Only single taps matter: with a sticker selected, a tap on the list clears it. Every
        // callback returns false and so does the touch listener, so the RecyclerView still handles
        // its own touches.
        mGestureDetector = GestureDetector(requireContext(), object : GestureDetector.OnGestureListener {
            override fun onDown(e: MotionEvent): Boolean {
                return false
            }

            override fun onShowPress(e: MotionEvent) {

            }

            override fun onSingleTapUp(e: MotionEvent): Boolean {
                if (null != mStickerViewModel.currentSticker.value) {
                    onClickSelected()
                }
                return false
            }

            override fun onScroll(e1: MotionEvent, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
                return false
            }

            override fun onLongPress(e: MotionEvent) {

            }

            override fun onFling(e1: MotionEvent, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
                return false
            }
        })
        requireView().findViewById<RecyclerView>(R.id.rvAdded)
            .setOnTouchListener { v, event ->
                if (v is RecyclerView) {
                    mGestureDetector?.onTouchEvent(event)
                }
                false
            }
    }

    /**
     * Pauses, sets the flag, clears the selection, then opens StyleFragment with no sticker
     * selected.
     */
    private fun newSticker() {
        mListener?.onVideoPause()
        mNewAddSticker = true
        mStickerViewModel.setCurrent(null)
        onClickEditSticker()
    }


    /**
     * The copy goes into the editor and is appended to the list, so it becomes the topmost sticker
     * for the reverse hit test, and is then selected.
     */
    private fun onClickCopy() {
        mStickerViewModel.currentSticker.value?.let {
            val sticker = it.onCopy()
            DataManager.inertSticker(mListener?.getEditorVideo(), sticker)
            mFlowViewModel.shortVideo.stickerList.add(sticker)
            mStickerAdapter.notifyDataSetChanged()
            onClickSelected(sticker)
        }
    }

    private fun onClickEditSticker() {
        // Does nothing while any panel is open, so the edit button and double tap cannot replace
        // it.
        if (requireView().findViewById<FrameLayout>(R.id.topFragment).visibility == View.VISIBLE) return
        changeMenuLevel(StyleFragment.newInstance().also {
            it.setListener(mListener)
        })
    }

    /**
     * Removes the list entry by markId, not identity, and stops at the first match because the
     * list was changed during iteration. Clearing the selection then runs the observer's null
     * branch.
     */
    private fun onClickDelete() {
        mStickerViewModel.currentSticker.value?.let {
            DataManager.deleteSticker(mListener?.getEditorVideo(), it)
            mListener?.getEditorView()?.refresh()
            val stickerList = mFlowViewModel.shortVideo.stickerList
            for (item in stickerList) {
                if (item.markId == it.markId) {
                    stickerList.remove(item)
                    mStickerAdapter.notifyDataSetChanged()
                    break
                }
            }
            mStickerViewModel.setCurrent(null)
        }
    }

    private fun onClickSelected(sticker: StickerInfo? = null) {
        // While a panel is open, a null selection is ignored so the panel keeps its sticker; a
        // concrete sticker is still applied.
        if (requireView().findViewById<FrameLayout>(R.id.topFragment).visibility == View.VISIBLE) {
            if (null == sticker) {
                return
            }
        }
        mStickerViewModel.setCurrent(sticker)
    }

    /**
     * Snapshots deep copies of all stickers. Without modify, only the first call after mIsModify
     * turns true returns a snapshot, e.g. drag one records, drag two returns null; modify = true
     * always records.
     */
    private fun saveUndo(name: String, modify: Boolean = false): StickerUndo? {
        if (mIsModify && !modify) return null

        val stickerList: MutableList<StickerInfo> = mutableListOf()
        for (item in mFlowViewModel.shortVideo.stickerList) {
            stickerList.add(item.onCopy())
        }
        mIsModify = true
        return StickerUndo(name, stickerList)
    }

    private fun refreshSticker() {
        // The data is pushed before the editor and the drag frame are redrawn, so both show the
        // new values.
        DataManager.updateSticker(
            mListener?.getEditorVideo(),
            mStickerViewModel.currentSticker.value,
            true
        )
        mListener?.getEditorView()?.refresh()
        DragHelper.refreshFrame()
    }

    /**
     * replace keeps at most one panel in topFragment; the play button is hidden while it is open.
     */
    private fun changeMenuLevel(f: BaseFragment) {
        mCurrentFragment = f
        requireView().findViewById<FrameLayout>(R.id.topFragment).visibility = View.VISIBLE
        childFragmentManager.beginTransaction()
            .replace(R.id.topFragment, f)
            .commitAllowingStateLoss()
        requireView().findViewById<ImageView>(R.id.btnPlay).visibility = View.INVISIBLE
    }

    /**
     * Removes the child only if the container is open, but always restores the play button and
     * rebinds the list.
     */
    private fun hideFragment(f: BaseFragment) {
        if (requireView().findViewById<FrameLayout>(R.id.topFragment).visibility == View.VISIBLE) {
            requireView().findViewById<FrameLayout>(R.id.topFragment).visibility = View.GONE
            childFragmentManager.beginTransaction()
                .remove(f)
                .commitAllowingStateLoss()
        }
        requireView().findViewById<ImageView>(R.id.btnPlay).visibility = View.VISIBLE
        mStickerAdapter.notifyDataSetChanged()
    }

    override fun getLayoutId(): Int = R.layout.flow_fragment_sticker

    /**
     * Always returns 0. With a panel open, the panel handles back first; otherwise the draft is
     * saved and the listener cancels the screen.
     */
    override fun onBackPressed(): Int {
        return if (requireView().findViewById<FrameLayout>(R.id.topFragment).visibility == View.VISIBLE) {
            if (mCurrentFragment?.onBackPressed() == -1) {
                mCurrentFragment?.let {
                    hideFragment(it)
                }
            }
            0
        } else {
            mFlowViewModel.saveDraft()
            mListener?.onCancel()
            0
        }
    }

    /**
     * The observers are bound to viewLifecycleOwner, which is already destroyed here, so clearing
     * the selection does not run the null branch; it only drops the sticker from the
     * activity-scoped model.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        DragHelper.release()
        mStickerViewModel.setCurrent(null)
        mDragView.recycler()
    }

    companion object {
        @JvmStatic
        fun newInstance() = StickerFragment()
    }
}
