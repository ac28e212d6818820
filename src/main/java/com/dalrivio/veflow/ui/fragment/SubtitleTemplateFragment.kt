/*
 * Shows an editor for subtitle templates laid over the video preview: a list of the added
 * templates, a draggable box on the preview, and buttons to add, edit, delete, reset and play. The
 * selected template lives in an activity-scoped view model, and one observer of it keeps the menu
 * mask, DragHelper and the list's checked row in step. Drags on the DragView become rectangles in
 * preview fractions and are written into the current template's captionExtObject. Each edit takes
 * an undo snapshot of the whole template list before it changes anything and hands it to
 * onModifyDraft afterwards. An open child TemplateFragment sits in topFragment and gets back
 * presses first.
 */
package com.dalrivio.veflow.ui.fragment

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Matrix
import android.graphics.RectF
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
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
import com.dalrivio.veflow.bean.data.SubtitleExtInfo
import com.dalrivio.veflow.bean.info.SubtitleExtUndo
import com.dalrivio.veflow.helper.DragHelper
import com.dalrivio.veflow.manager.ValueManager
import com.dalrivio.veflow.ui.adapter.BaseInfoAdapter
import com.dalrivio.veflow.ui.fragment.subtitle.TemplateFragment
import com.dalrivio.veflow.viewmodel.SubtitleTemplateViewModel
import com.dalrivio.veflow.widget.DragView

/**
 * 字幕模板
 */
class SubtitleTemplateFragment : BaseFlowFragment() {

    /**
     * Created and attached in initView. init calls initView before it registers the observers,
     * because both observers reach this field.
     */
    private lateinit var mDragView: DragView

    /**
     * Scoped to the activity, so the current template is shared with anything else that asks that
     * activity's ViewModelProvider for this class.
     */
    private val mSubtitleTemplateViewModel: SubtitleTemplateViewModel by lazy {
        ViewModelProvider(requireActivity())[SubtitleTemplateViewModel::class.java]
    }

    /**
     * Set by changeMenuLevel and not cleared by hideFragment. Callers only use it while
     * topFragment is visible.
     */
    private var mCurrentFragment: BaseFragment? = null
    /**
     * Built in initAdded over the same list object as shortVideo.subtitleTemplateList. Any code
     * that removes from that list must then call notifyDataSetChanged.
     */
    private lateinit var mSubtitleAdapter: BaseInfoAdapter<SubtitleExtInfo>
    private var mGestureDetector: GestureDetector? = null

    /**
     * Registered at the end of init and unregistered in onDestroyView. On "action_input" it
     * redraws every row.
     */
    private val mInputReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == "action_input") {
                mSubtitleAdapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * initView and initAdded must run first, because the observers below use mDragView and
     * mSubtitleAdapter.
     */
    override fun init() {
        initView()
        initAdded()

        mFlowViewModel.mPlayStatue.observe(viewLifecycleOwner) {
            // The drag box is hidden while the video plays and shown again when it pauses.
            mDragView.visibility = if (it) View.INVISIBLE else View.VISIBLE
            requireView().findViewById<ImageView>(R.id.btnPlay)
                .setImageResource(if (it) R.drawable.flow_ic_pause else R.drawable.flow_ic_play)
        }
        // With a template, this hides the mask and checks its row by markId. With null, it shows
        // the mask, empties the drag rect and unchecks the rows. If a child menu is open, it also
        // asks that menu to go back, and hides the menu when it returns -1.
        mSubtitleTemplateViewModel.currentSubtitleTemplate.observe(viewLifecycleOwner) {
            if (it != null) {
                //选中
                requireView().findViewById<View>(R.id.menuMask).visibility = View.GONE
                DragHelper.selectedSubtitleTemplate(it)
                mSubtitleAdapter.setLastChecked(it.markId)
            } else {
                requireView().findViewById<View>(R.id.menuMask).visibility = View.VISIBLE
                mDragView.showRect = RectF()
                DragHelper.selectedSubtitleTemplate(null)
                mSubtitleAdapter.setLastChecked(-1)
                DragHelper.onBackPressed()

                val flMenuLevel = requireView().findViewById<FrameLayout>(R.id.topFragment)
                if (flMenuLevel.visibility == View.VISIBLE) {
                    mCurrentFragment?.apply {
                        if (onBackPressed() == -1) {
                            hideFragment(this)
                        }
                    }
                }

            }
        }
        // Starts with no template selected, unless a child menu is already showing.
        onClickSelected(null)

        LocalBroadcastManager.getInstance(requireContext())
            .registerReceiver(mInputReceiver, IntentFilter("action_input"))
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun initView() {
        requireView().findViewById<TextView>(R.id.tvTitle).text =
            getString(R.string.flow_menu_subtitle_template)

        // Confirm shares the back handling. When nothing else takes the press, it saves the draft
        // and closes.
        requireView().findViewById<ImageView>(R.id.btnSure).setOnClickListener { onBackPressed() }

        // This decides from the editor view's isPlaying. The icon itself is switched by the
        // mPlayStatue observer.
        requireView().findViewById<ImageView>(R.id.btnPlay).setOnClickListener {
            if (mListener?.getEditorView()?.isPlaying == true) {
                mListener?.onVideoPause()
            } else {
                mListener?.onVideoStart()
            }
        }


        requireView().findViewById<ImageView>(R.id.btnAdd).setOnClickListener {
            newSubtitleTemplate()
        }

        // A full-size overlay placed in the listener's container. It receives the drags, taps and
        // delete/edit actions handled below.
        mDragView = DragView(context, null)
        mDragView.layoutParams =
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        mListener?.getContainer()?.addView(mDragView)
        DragHelper.initSubtitleTemplate(mDragView)
        mDragView.setListener(object : DragView.OnDragListener {

            // mShowRectF is reused for every drag event. clickNum and time count taps for
            // double-tap editing. subtitleExtUndo keeps the snapshot from onTouchDown until
            // onTouchUp.
            private val mShowRectF = RectF()
            private var clickNum = 0
            private var time: Long = 0L
            private var subtitleExtUndo: SubtitleExtUndo? = null
            override fun onAlign(align: Int) {

            }

            override fun getWidth(): Float {
                return ValueManager.previewWidth
            }

            override fun getHeight(): Float {
                return ValueManager.previewHeight
            }

            // Pixels become fractions of the preview size. For example, a left edge of 270 on a
            // 1080-wide preview becomes 0.25. The result is passed through DragHelper.dragBorder,
            // then the angle and rect go into the current template, which is refreshed. It always
            // returns true.
            override fun onRectChange(rectF: RectF?, angle: Float): Boolean {
                if (rectF != null) {
                    mShowRectF.set(
                        rectF.left / getWidth(),
                        rectF.top / getHeight(),
                        rectF.right / getWidth(),
                        rectF.bottom / getHeight()
                    )
                    mShowRectF.set(DragHelper.dragBorder(mShowRectF))
                    mSubtitleTemplateViewModel.currentSubtitleTemplate.value?.apply {
                        captionExtObject.rotateCaption = angle
                        captionExtObject.refreshShowRectF(mShowRectF, true)
                        captionExtObject.refresh(false, false)
                    }

                }
                return true
            }

            override fun onDelete() {
                onClickDelete()
            }

            override fun onEdit() {
                DragHelper.startSubtitleTemplate()
            }

            // A single tap hit-tests templates from the end of the list backwards, so later
            // entries win. Each tap is rotated by minus the caption's angle about the rect centre,
            // and then tested against the unrotated rect. For example, at 90 degrees with the
            // centre at (540, 960), a tap at (540, 1060) maps to (640, 960). A miss selects null.
            override fun onClick(isDouble: Boolean, x: Float, y: Float) {
                if (!isDouble) {
                    var subtitleExtInfo: SubtitleExtInfo? = null
                    val list = mFlowViewModel.shortVideo.subtitleTemplateList
                    for (info in list.reversed()) {
                        val rectF = info.captionExtObject.showRectF
                        val matrix = Matrix()
                        matrix.setRotate(
                            -info.captionExtObject.rotateCaption,
                            rectF.centerX() * getWidth(),
                            rectF.centerY() * getHeight()
                        )
                        // showRectF is held as fractions of the preview size, so the tap is rotated
                        // in pixels and then normalised the same way. For example, x=540 on a
                        // 1080-wide preview gives 0.5.
                        val p = floatArrayOf(x, y)
                        matrix.mapPoints(p)
                        if (rectF.contains(p[0] / getWidth(), p[1] / getHeight())) {
                            subtitleExtInfo = info
                            break
                        }
                    }
                    // Clearing time makes the next double-type click count without the 300 ms
                    // check.
                    time = 0
                    onClickSelected(subtitleExtInfo)
                    return
                }
                // Two counted clicks open the editor. For example, with time 0 and clickNum 0, the
                // first click makes 1 and a click 200 ms later makes 2, which calls onEdit and
                // resets the count. A gap of 400 ms restarts the count at 1.
                if (System.currentTimeMillis() - time < 300 || time == 0L) {
                    if (++clickNum >= 2) {
                        clickNum = 0
                        onEdit()
                    }
                } else {
                    clickNum = 1
                }
                time = System.currentTimeMillis()
            }

            // The position is passed to DragHelper, and that row is checked in the list.
            override fun onClickOther(position: Int) {
                DragHelper.onClickOther(position)
                mSubtitleAdapter.setLastChecked(position)
            }

            // Commits the snapshot taken at touch down. When saveUndo returned null, null is
            // passed on.
            override fun onTouchUp() {
                DragHelper.closeDragBorder()
                mFlowViewModel.onModifyDraft(subtitleExtUndo)
            }

            // Taken before the drag changes anything. It is null if mIsModify is already set.
            override fun onTouchDown() {
                subtitleExtUndo =
                    saveUndo(getString(R.string.flow_undo_adjust) + " " + getString(R.string.flow_menu_subtitle_template))
            }
        })
        requireView().findViewById<ImageView>(R.id.btnKeyboard).setOnClickListener {
            DragHelper.startSubtitleTemplate()
        }
        requireView().findViewById<ImageView>(R.id.btnEdit).setOnClickListener {
            onClickSubtitle()
        }
        requireView().findViewById<ImageView>(R.id.btnDelete).setOnClickListener {
            // Forced snapshot taken before removal, so the undo still holds the deleted template.
            val undo =
                saveUndo(getString(R.string.flow_undo_delete) + " " + getString(R.string.flow_menu_subtitle_template), true)
            onClickDelete()
            mFlowViewModel.onModifyDraft(undo)
        }
        requireView().findViewById<ImageView>(R.id.btnReset).setOnClickListener {
            val undo =
                saveUndo(getString(R.string.flow_undo_reset) + " " + getString(R.string.flow_menu_subtitle_template), true)
            // Reset, then the caption is refreshed and the frame redrawn, with the forced snapshot
            // taken first.
            mSubtitleTemplateViewModel.currentSubtitleTemplate.value?.onReset()
            mSubtitleTemplateViewModel.currentSubtitleTemplate.value?.captionExtObject?.refresh(
                false, false
            )
            DragHelper.refreshFrame()
            mFlowViewModel.onModifyDraft(undo)
        }
    }

    private fun initAdded() {
        // The adapter shows the live template list, so list changes made here show up after
        // notifyDataSetChanged.
        mSubtitleAdapter = BaseInfoAdapter(mFlowViewModel.shortVideo.subtitleTemplateList)
        mSubtitleAdapter.setOnItemClickListener { _, _, position ->
            onClickSelected(mSubtitleAdapter.getItem(position))
        }
        requireView().findViewById<RecyclerView>(R.id.rvAdded).init(mSubtitleAdapter, requireContext(), 0)

        // Only onSingleTapUp acts. Any single tap on the list clears a current selection.
        mGestureDetector = GestureDetector(requireContext(), object : GestureDetector.OnGestureListener {
            override fun onDown(e: MotionEvent): Boolean {
                return false
            }

            override fun onShowPress(e: MotionEvent) {}

            override fun onSingleTapUp(e: MotionEvent): Boolean {
                if (mSubtitleTemplateViewModel.currentSubtitleTemplate.value != null) {
                    onClickSelected(null)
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
        // Every touch on the list is fed to the detector. Returning false leaves scrolling and
        // item clicks to the RecyclerView.
        requireView().findViewById<RecyclerView>(R.id.rvAdded).setOnTouchListener { v, event ->
            if (v is RecyclerView)
                mGestureDetector?.onTouchEvent(event)
            false
        }
    }

    /**
     * Clears the checked state in DragHelper, the adapter and the drag rect without touching the
     * view model, then opens the template menu for a new subtitle.
     */
    private fun newSubtitleTemplate() {//添加字幕
        requireView().findViewById<View>(R.id.menuMask).visibility = View.VISIBLE
        mDragView.showRect = RectF()
        DragHelper.selectedSubtitleTemplate(null)
        mSubtitleAdapter.setLastChecked(-1)
        onClickSubtitle()
    }

    /**
     * Returns early while a child menu is showing, so only one TemplateFragment is placed at a
     * time. It receives mListener when one exists.
     */
    private fun onClickSubtitle() {//修改模板
        val flMenuLevel = requireView().findViewById<FrameLayout>(R.id.topFragment)
        if (flMenuLevel.visibility == View.VISIBLE) return

        val fragment = TemplateFragment.newInstance().also { f ->
            mListener?.let {
                f.setListener(it)
            }
        }
        changeMenuLevel(fragment)
    }

    /**
     * Removes the caption's objects and redraws the editor. It then drops the list entry whose
     * markId matches. The break right after remove stops the for-each before it steps over the
     * changed list. setCurrent(null) then lets the observer reset the UI.
     */
    private fun onClickDelete() {
        val subtitleExtInfo = mSubtitleTemplateViewModel.currentSubtitleTemplate.value
        if (subtitleExtInfo != null) {
            subtitleExtInfo.captionExtObject.removeListLiteObject()
            mListener?.getEditorView()?.refresh()
            val list = mFlowViewModel.shortVideo.subtitleTemplateList
            for (info in list) {
                if (info.markId == subtitleExtInfo.markId) {
                    list.remove(info)
                    mSubtitleAdapter.notifyDataSetChanged()
                    break
                }
            }
            mSubtitleTemplateViewModel.setCurrent(null)
        }
    }

    /**
     * Null is ignored while a child menu is open, so a deselect cannot drop the template being
     * edited. A template is bound to the editor's video and view before it becomes current.
     */
    private fun onClickSelected(subtitleExtInfo: SubtitleExtInfo?) {
        val flMenuLevel = requireView().findViewById<FrameLayout>(R.id.topFragment)
        if (flMenuLevel.visibility == View.VISIBLE && subtitleExtInfo == null) return
        subtitleExtInfo?.apply {
            captionExtObject?.setVirtualVideo(mListener?.getEditorVideo(), mListener?.getEditorView())
        }
        mSubtitleTemplateViewModel.setCurrent(subtitleExtInfo)
    }

    /**
     * Deep-copies every template with onCopy. It returns null when mIsModify is already set and
     * isMust is false. Otherwise it sets mIsModify.
     */
    private fun saveUndo(name: String, isMust: Boolean = false): SubtitleExtUndo? {
        if (mIsModify && !isMust) return null
        val list = mutableListOf<SubtitleExtInfo>()
        mFlowViewModel.shortVideo.subtitleTemplateList.forEach {
            list.add(it.onCopy())
        }
        mIsModify = true
        return SubtitleExtUndo(name, list)
    }

    /**
     * Shows topFragment, replaces its content and hides the play button while the child is up.
     */
    private fun changeMenuLevel(fragment: BaseFragment) {
        mCurrentFragment = fragment
        requireView().findViewById<FrameLayout>(R.id.topFragment).visibility = View.VISIBLE
        childFragmentManager.beginTransaction()
            .replace(R.id.topFragment, fragment).commitAllowingStateLoss()
        requireView().findViewById<ImageView>(R.id.btnPlay).visibility = View.GONE
    }

    /**
     * The transaction runs only while topFragment is visible. The play button is shown in either
     * case.
     */
    private fun hideFragment(fragment: BaseFragment) {
        val flMenuLevel = requireView().findViewById<FrameLayout>(R.id.topFragment)
        if (flMenuLevel.visibility == View.VISIBLE) {
            requireView().findViewById<FrameLayout>(R.id.topFragment).visibility = View.GONE
            childFragmentManager.beginTransaction()
                .remove(fragment).commitAllowingStateLoss()
        }
        requireView().findViewById<ImageView>(R.id.btnPlay).visibility = View.VISIBLE
    }


    override fun getLayoutId(): Int = R.layout.flow_fragment_subtitle_template

    /**
     * Clears the shared selection, so the activity-scoped view model does not keep it after this
     * view is gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        DragHelper.release()
        mSubtitleTemplateViewModel.setCurrent(null)
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(mInputReceiver)
    }

    /**
     * Always returns 0. DragHelper gets the press first, then any open child menu, and only then
     * is the draft saved and the editor cancelled.
     */
    override fun onBackPressed(): Int {
        if (DragHelper.onBackPressed() == 0) return 0
        val flMenuLevel = requireView().findViewById<FrameLayout>(R.id.topFragment)
        if (flMenuLevel.visibility == View.VISIBLE) {
            mCurrentFragment?.apply {
                if (onBackPressed() == -1) {
                    hideFragment(this)
                }
            }
            return 0
        }

        mFlowViewModel.saveDraft()
        mListener?.onCancel()
        return 0
    }

    companion object {
        @JvmStatic
        fun newInstance(): SubtitleTemplateFragment {
            return SubtitleTemplateFragment()
        }
    }
}
