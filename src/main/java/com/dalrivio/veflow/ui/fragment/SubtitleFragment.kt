/*
 * Runs the subtitle editing screen of the video editor: adding, selecting, dragging, rotating,
 * deleting and resetting captions over the preview, and opening their style sub-menus. The
 * captions themselves live in mFlowViewModel.shortVideo.subtitleList. The selected caption lives
 * in SubtitleViewModel.currentSubtitle, and one observer keeps DragHelper, the list's checked item
 * and the menu mask in step with it. A DragView overlay added to the editor container turns taps
 * and drags into selection changes and into rectangle and angle updates on the selected caption.
 * Each change is bracketed by saveUndo, which takes a snapshot before the edit, and onModifyDraft,
 * which is called with that snapshot afterwards. onDestroyView undoes what init sets up: the
 * DragHelper state, the selection and the broadcast receiver.
 */
package com.dalrivio.veflow.ui.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Matrix
import android.graphics.RectF
import android.text.TextUtils
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView

import com.dalrivio.common.base.BaseFragment
import com.dalrivio.common.helper.init
import com.dalrivio.veflow.R
import com.dalrivio.veflow.bean.data.SubtitleInfo
import com.dalrivio.veflow.bean.info.SubtitleUndo
import com.dalrivio.veflow.bean.type.AnimType
import com.dalrivio.veflow.helper.DragHelper
import com.dalrivio.veflow.manager.ValueManager
import com.dalrivio.veflow.ui.adapter.BaseInfoAdapter
import com.dalrivio.veflow.ui.fragment.subtitle.SubtitleAllFragment
import com.dalrivio.veflow.viewmodel.SubtitleViewModel
import com.dalrivio.veflow.widget.DragView

class SubtitleFragment : BaseFlowFragment() {
    companion object {
        @JvmStatic
        fun newInstance(): SubtitleFragment {
            return SubtitleFragment()
        }
    }

    /**
     * Scoped to the activity, so any fragment of the same activity that asks for SubtitleViewModel
     * gets this instance and sees the same current caption.
     */
    private val mSubtitleViewModel: SubtitleViewModel by lazy {
        ViewModelProvider(requireActivity()).get(SubtitleViewModel::class.java)
    }

    /**
     * Created in initView and added to the editor container; it draws the selection box and
     * reports taps and drags through the listener set there.
     */
    private lateinit var mDragView: DragView

    private lateinit var mSubtitleAdapter: BaseInfoAdapter<SubtitleInfo>

    /**
     * Created on the first menu button press and reused after that, with only mMenuIndex changed
     * per button.
     */
    private var mAllFragment: SubtitleAllFragment? = null
    /**
     * Sub-menu last shown in topFragment; null until one is opened, and hideFragment does not
     * clear it.
     */
    private var mCurrentFragment: BaseFragment? = null

    /**
     * The observers below use mDragView and mSubtitleAdapter, so initView and initAdded must
     * create both before the observers are registered.
     */
    override fun init() {
        initView()
        initAdded()
        // While playing, the overlay is hidden so no selection box covers playback, and the play
        // button shows the pause icon.
        mFlowViewModel.mPlayStatue.observe(viewLifecycleOwner) {
            mDragView.visibility = if (it) View.INVISIBLE else View.VISIBLE
            requireView().findViewById<ImageView>(R.id.btnPlay)
                .setImageResource(if (it) R.drawable.flow_ic_pause else R.drawable.flow_ic_play)
        }

        // Every selection change passes through here, whether it comes from a tap on the preview,
        // a tap on the list, a new caption or a delete.
        mSubtitleViewModel.currentSubtitle.observe(viewLifecycleOwner) { subtitleInfo ->
            if (subtitleInfo != null) {
                requireView().findViewById<View>(R.id.menuMask).visibility = View.GONE
                DragHelper.selectedSubtitle(subtitleInfo)
                subtitleInfo.getAnim(AnimType.TYPE_IN)?.apply {
                    // Seeks the preview to the in-animation's cycleDuration when isKok is set,
                    // otherwise to its animDuration.
                    mListener?.getEditorView()
                        ?.seekTo((if (isKok) cycleDuration else animDuration).toFloat())
                }
                mSubtitleAdapter.setLastChecked(subtitleInfo.markId)
            } else {
                requireView().findViewById<View>(R.id.menuMask).visibility = View.VISIBLE
                // An empty rectangle clears the selection box on the overlay.
                mDragView.setShowRect(RectF())
                DragHelper.selectedSubtitle(null)
                mSubtitleAdapter.setLastChecked(-1)
                DragHelper.onBackPressed()
                // If a sub-menu is open when the selection is cleared, it gets a back press first;
                // -1 means it has nothing of its own left to close, so it is hidden.
                if (requireView().findViewById<FrameLayout>(R.id.topFragment).visibility == View.VISIBLE) {
                    if (mCurrentFragment?.onBackPressed() == -1) {
                        mCurrentFragment?.let { hideFragment(it) }
                    }
                }
            }
        }
        // Starts with nothing selected; onClickSelected(null) is ignored only while topFragment is
        // visible.
        onClickSelected(null)
        // With no captions yet, one is created at once, which also selects it and opens text
        // entry.
        if (mFlowViewModel.shortVideo.subtitleList.size <= 0) {
            newSubtitle()
        }
        // Refreshes the list when an "action_input" broadcast arrives; onDestroyView unregisters
        // it.
        LocalBroadcastManager.getInstance(requireContext())
            .registerReceiver(mInputReceiver, IntentFilter("action_input"))
    }

    private fun initView() {
        requireView().findViewById<TextView>(R.id.tvTitle).text =
            getString(R.string.flow_menu_subtitle)
        requireView().findViewById<ImageView>(R.id.btnSure).setOnClickListener {
            onBackPressed()
        }
        requireView().findViewById<ImageView>(R.id.btnPlay).setOnClickListener {
            mListener?.apply {
                if (getEditorView().isPlaying)
                    onVideoPause()
                else
                    onVideoStart()
            }
        }
        requireView().findViewById<ImageView>(R.id.btnAdd).setOnClickListener {
            newSubtitle()
        }
        mDragView = DragView(context, null).apply {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
            )
        }
        mListener?.getContainer()?.addView(mDragView)
        DragHelper.initSubtitle(mDragView)
        mDragView.setListener(object : DragView.OnDragListener {
            // Preview size from ValueManager, used to convert between the overlay's pixels and the
            // 0..1 fractions kept in showRectF.
            override fun getWidth(): Float = ValueManager.previewWidth

            override fun getHeight(): Float = ValueManager.previewHeight

            // clickNum and time belong to this listener object, so they persist from one tap to
            // the next.
            var clickNum = 0
            var time: Long = 0

            override fun onClick(selected: Boolean, x: Float, y: Float) {
                // With nothing selected, the tap is hit-tested against the captions in reverse, so
                // the last caption in the list that contains the point wins; a tap on empty space
                // selects null.
                if (!selected) {
                    var selectedTemp: SubtitleInfo? = null
                    for (subtitleInfo in mFlowViewModel.shortVideo.subtitleList.reversed()) {
                        val showRectF = subtitleInfo.captionExtObject.showRectF
                        val matrix = Matrix()
                        matrix.setRotate(
                            -subtitleInfo.captionExtObject.rotateCaption,
                            showRectF.centerX() * width,
                            showRectF.centerY() * height
                        )
                        val points = FloatArray(2)
                        // The tap is in view pixels, while showRectF is stored as fractions of the
                        // preview size. Rotating the tap, in pixels, by the negative caption angle
                        // about the rectangle's centre puts it into the caption's unrotated frame;
                        // it is then divided by width and height, so a plain contains() test works.
                        matrix.mapPoints(points, floatArrayOf(x, y))
                        if (showRectF.contains(points[0] / width, points[1] / height)) {
                            selectedTemp = subtitleInfo
                            break
                        }
                    }
                    // Clearing time makes the first tap on the newly selected caption count, as
                    // the check below allows.
                    time = 0
                    onClickSelected(selectedTemp)
                } else {
                    val currentTimeMillis = System.currentTimeMillis()
                    // A zero time means no tap has been counted since the last selection, so the
                    // first tap on a selected caption always counts. Two taps less than 300 ms
                    // apart open the editor; a slower tap starts a new count at one.
                    if (currentTimeMillis - time < 300 || time == 0L) {
                        // Example: taps at 1000 ms and 1200 ms raise clickNum to 2 and open the
                        // editor; a later tap at 1700 ms is 500 ms late and sets clickNum back to
                        // 1.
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

            override fun onDelete() {
                onClickDelete()
            }

            override fun onEdit() {
                DragHelper.startSubtitle()
            }

            // Commits the snapshot taken in onTouchDown. saveUndo is called without forceSave
            // there, so once mIsModify is true the snapshot is null.
            override fun onTouchUp() {
                DragHelper.closeDragBorder()
                mFlowViewModel.onModifyDraft(subtitleUndo)
            }

            override fun onTouchDown() {
                subtitleUndo =
                    saveUndo(
                        "${getString(R.string.flow_undo_adjust)} ${getString(R.string.flow_menu_subtitle)}"
                    )
            }

            override fun onAlign(align: Int) {

            }

            // Holds the snapshot from onTouchDown until onTouchUp.
            var subtitleUndo: SubtitleUndo? = null


            // Converts the dragged rectangle from pixels to fractions, for example left 108 on a
            // 1080 wide preview becomes 0.1. DragHelper.dragBorder then adjusts it, and it is
            // written with the angle into the selected caption. The method always returns true.
            override fun onRectChange(rectF: RectF?, angle: Float): Boolean {
                rectF?.apply {
                    mShowRectF.set(left / width, top / height, right / width, bottom / height)
                    mShowRectF.set(DragHelper.dragBorder(mShowRectF))
                    mSubtitleViewModel.currentSubtitle.value?.apply {
                        captionExtObject.rotateCaption = angle
                        captionExtObject.refreshShowRectF(mShowRectF, true)
                        captionExtObject.refresh(false, false)
                    }
                }
                return true
            }

            // One RectF is reused for every move event.
            private val mShowRectF = RectF()
            override fun onClickOther(position: Int) {}
        })
        requireView().findViewById<ImageView>(R.id.btnKeyboard)
            .setOnClickListener { DragHelper.startSubtitle() }
        // Each menu button opens the shared SubtitleAllFragment with its own mMenuIndex (1, 5, 0,
        // 2, 3); how each index is used is up to that fragment.
        requireView().findViewById<ImageView>(R.id.btnBubble).setOnClickListener {
            clickMenuFragment(1)
        }
        requireView().findViewById<ImageView>(R.id.btnPosition).setOnClickListener {
            clickMenuFragment(5)
        }
        requireView().findViewById<ImageView>(R.id.btnStyle).setOnClickListener {
            clickMenuFragment(0)
        }
        requireView().findViewById<ImageView>(R.id.btnFlower).setOnClickListener {
            clickMenuFragment(2)
        }
        requireView().findViewById<ImageView>(R.id.btnAnim).setOnClickListener {
            clickMenuFragment(3)
        }
        // The snapshot is forced and taken before removal, so it still holds the deleted caption.
        requireView().findViewById<ImageView>(R.id.btnDelete).setOnClickListener {
            val saveUndo = saveUndo(
                "${getString(R.string.flow_undo_delete)} ${getString(R.string.flow_menu_subtitle)}",
                true
            )
            onClickDelete()
            mFlowViewModel.onModifyDraft(saveUndo)
        }
        // After onReset, the caption is refreshed and DragHelper.refreshFrame redraws the
        // selection box for the restored values.
        requireView().findViewById<ImageView>(R.id.btnReset).setOnClickListener {
            val saveUndo = saveUndo(
                "${getString(R.string.flow_undo_reset)} ${getString(R.string.flow_menu_subtitle)}",
                true
            )
            mSubtitleViewModel.currentSubtitle.value?.onReset()
            mSubtitleViewModel.currentSubtitle.value?.captionExtObject?.refresh(false, false)
            DragHelper.refreshFrame()
            mFlowViewModel.onModifyDraft(saveUndo)
        }
    }

    private fun initAdded() {
        // The adapter wraps the same list object that the rest of this code edits, so additions
        // and removals appear after notifyDataSetChanged.
        mSubtitleAdapter =
            BaseInfoAdapter(mFlowViewModel.shortVideo.subtitleList)
        mSubtitleAdapter.setOnItemClickListener { _, _, position ->
            onClickSelected(mSubtitleAdapter.getItem(position))
        }
        requireView().findViewById<RecyclerView>(R.id.rvAdded).init(
            mSubtitleAdapter,
            requireContext(),
            0
        )
        // The only handled gesture is a single tap on the list, which clears the current
        // selection; every callback returns false so the detector consumes nothing.
        mGestureDetector =
            GestureDetector(requireContext(), object : GestureDetector.OnGestureListener {
                override fun onDown(e: MotionEvent?): Boolean {
                    return false
                }

                override fun onShowPress(e: MotionEvent?) {

                }

                override fun onSingleTapUp(e: MotionEvent?): Boolean {
                    if (mSubtitleViewModel.currentSubtitle.value != null) {
                        onClickSelected(null)
                    }
                    return false
                }

                override fun onScroll(
                    e1: MotionEvent?,
                    e2: MotionEvent?,
                    distanceX: Float,
                    distanceY: Float
                ): Boolean {
                    return false
                }

                override fun onLongPress(e: MotionEvent?) {

                }

                override fun onFling(
                    e1: MotionEvent?,
                    e2: MotionEvent?,
                    velocityX: Float,
                    velocityY: Float
                ): Boolean {
                    return false
                }

            })
        // Returning false lets the RecyclerView still scroll and deliver item clicks after the
        // detector has seen the event.
        requireView().findViewById<RecyclerView>(R.id.rvAdded)
            .setOnTouchListener { recyclerView, event ->
                if (recyclerView is RecyclerView) {
                    mGestureDetector?.onTouchEvent(event)
                }
                return@setOnTouchListener false
            }
    }

    private var mGestureDetector: GestureDetector? = null

    /**
     * Pauses playback, takes a snapshot before the list changes, then appends, selects and opens
     * text entry for the new caption. Its timeline runs from 0 to the full video duration, it is
     * measured, and the snapshot is committed last.
     */
    private fun newSubtitle() {
        mListener?.onVideoPause()
        val saveUndo = saveUndo(
            "${getString(R.string.flow_undo_increase)} ${getString(R.string.flow_menu_subtitle)}"
        )
        val subtitleInfo = SubtitleInfo()
        subtitleInfo.init(
            mListener?.getEditorVideo(),
            mListener?.getEditorView(),
            getString(R.string.flow_subtitle_hint)
        )
        // Being appended, the new caption comes first in the reversed hit test on the preview.
        mFlowViewModel.shortVideo.subtitleList.add(subtitleInfo)
        mSubtitleViewModel.setCurrent(subtitleInfo)
        DragHelper.selectedSubtitle(subtitleInfo)
        DragHelper.startSubtitle()
        subtitleInfo.captionExtObject.setTimeline(
            0f,
            mFlowViewModel.shortVideo.duration
        )
        subtitleInfo.captionExtObject.refreshMeasuring()
        mFlowViewModel.onModifyDraft(saveUndo)
    }

    /**
     * Removes the caption's drawn object from the preview, then drops the list entry with the same
     * markId and clears the selection, which runs the empty-selection branch of the observer. The
     * break stops iteration right after remove, before the for-each moves on to the next element
     * of a list it has just changed.
     */
    private fun onClickDelete() {
        mSubtitleViewModel.currentSubtitle.value?.apply {
            captionExtObject.removeListLiteObject()
            mListener?.getEditorView()?.refresh()
            val subtitleList = mFlowViewModel.shortVideo.subtitleList
            for (item in subtitleList) {
                if (item.markId == markId) {
                    subtitleList.remove(item)
                    mSubtitleAdapter.notifyDataSetChanged()
                    break
                }
            }
            mSubtitleViewModel.setCurrent(null)
        }
    }

    /**
     * A null selection is ignored while a sub-menu is open, so a tap on empty space does not drop
     * the caption being styled. A real selection first gets the editor's video and view attached.
     */
    private fun onClickSelected(subtitleInfo: SubtitleInfo?) {
        if (requireView().findViewById<FrameLayout>(R.id.topFragment).visibility == View.VISIBLE &&
            subtitleInfo == null
        ) {
            return
        }
        subtitleInfo?.captionExtObject?.setVirtualVideo(mListener?.getEditorVideo(),mListener?.getEditorView())
        mSubtitleViewModel.setCurrent(subtitleInfo)
    }

    /**
     * Copies every caption with onCopy into a new list. With mIsModify already true and forceSave
     * false, it returns null, for example on every drag after the first snapshot; a forced call
     * always snapshots and sets mIsModify.
     */
    private fun saveUndo(draftName: String, forceSave: Boolean = false): SubtitleUndo? {
        if (mIsModify && forceSave.not())
            return null
        val subtitleUndo = ArrayList<SubtitleInfo>()
        mFlowViewModel.shortVideo.subtitleList.forEach {
            subtitleUndo.add(it.onCopy())
        }
        mIsModify = true
        return SubtitleUndo(draftName, subtitleUndo)
    }

    private fun clickMenuFragment(index: Int) {
        if (mAllFragment == null)
            mAllFragment = SubtitleAllFragment.newInstance()
        mAllFragment?.apply {
            this.mMenuIndex = index
            changeMenuLevel(this)
            listener = mListener
        }
    }


    /**
     * The previous sub-menu is hidden rather than removed so its state is kept. A fragment not yet
     * added is added to topFragment. Play is hidden while a menu is open.
     */
    private fun changeMenuLevel(f: BaseFragment) {
        if (mCurrentFragment != null) {
            childFragmentManager.beginTransaction().hide(mCurrentFragment!!).commitAllowingStateLoss()
        }
        requireView().findViewById<FrameLayout>(R.id.topFragment).visibility =
            View.VISIBLE
        if (f.isAdded) {
            childFragmentManager.beginTransaction().show(f).commitAllowingStateLoss()
        } else {
            childFragmentManager.beginTransaction().add(R.id.topFragment, f).show(f)
                .commitAllowingStateLoss()
        }
        requireView().findViewById<ImageView>(R.id.btnPlay).visibility =
            View.INVISIBLE
        // Remembered so that back presses and deselection are routed to this sub-menu.
        mCurrentFragment = f
    }

    /**
     * Hides the container and the fragment only if the container is visible; the play button and a
     * list refresh happen either way.
     */
    private fun hideFragment(f: BaseFragment) {
        if (requireView().findViewById<FrameLayout>(R.id.topFragment).visibility == View.VISIBLE) {
            requireView().findViewById<FrameLayout>(R.id.topFragment).visibility =
                View.GONE
            childFragmentManager.beginTransaction().hide(f).commitAllowingStateLoss()
        }
        requireView().findViewById<ImageView>(R.id.btnPlay).visibility =
            View.VISIBLE
        mSubtitleAdapter.notifyDataSetChanged()
    }

    override fun getLayoutId(): Int {
        return R.layout.flow_fragment_subtitle
    }

    private val mInputReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (TextUtils.equals(intent.action, "action_input")) {
                mSubtitleAdapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Releases DragHelper, clears the shared selection so it does not carry over, unregisters the
     * receiver and lets the overlay recycle its resources.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        DragHelper.release()
        mSubtitleViewModel.setCurrent(null)
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(mInputReceiver)
        mDragView.recycler()
    }

    /**
     * Always returns 0. A back press that DragHelper handles stops here; otherwise an open
     * sub-menu is asked to go back and is hidden when it returns -1. Only with no sub-menu open is
     * the draft saved and the screen left through onCancel.
     */
    override fun onBackPressed(): Int {

        if (DragHelper.onBackPressed() == 0)
            return 0
        if (requireView().findViewById<FrameLayout>(R.id.topFragment).visibility == View.VISIBLE) {
            if (mCurrentFragment != null) {
                if (mCurrentFragment!!.onBackPressed() == -1) {
                    hideFragment(mCurrentFragment!!)
                }
            }
            return 0
        }
        mFlowViewModel.saveDraft()
        mListener?.onCancel()
        return 0
    }
}
