/*
 * Edits picture-in-picture overlays of the video, here called collages, and lays a DragView over
 * the editor preview to move, rotate, select and double-tap them. The selected collage lives in
 * the activity-scoped CollageViewModel's currentCollage, and an observer of it drives the menu
 * mask, the list's check mark and the closing of any open sub-menu. Drag changes turn into 0..1
 * fractions of the preview and are written into the selected collage's mediaObject, which
 * refreshCollage then redraws. Album and crop results come back through launchers that register in
 * initRegisterContract: an album path either replaces the selected collage's media or adds a new
 * collage. The alpha and mask sub-menus open in the topFragment frame and close through
 * onBackPressed.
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

import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import com.alvaza.models.FlipType
import com.alvaza.models.MediaObject
import com.dalrivio.common.base.BaseFragment
import com.dalrivio.common.helper.init
import com.dalrivio.veflow.R
import com.dalrivio.veflow.bean.data.CollageInfo
import com.dalrivio.veflow.helper.DragHelper
import com.dalrivio.veflow.helper.SdkHelper
import com.dalrivio.veflow.listener.menu.OnAlphaListener
import com.dalrivio.veflow.manager.DataManager
import com.dalrivio.veflow.manager.ValueManager
import com.dalrivio.veflow.ui.adapter.BaseInfoAdapter
import com.dalrivio.veflow.ui.contracts.CropContracts
import com.dalrivio.veflow.ui.fragment.collage.MaskFragment
import com.dalrivio.veflow.ui.fragment.common.AlphaFragment
import com.dalrivio.veflow.viewmodel.CollageViewModel
import com.dalrivio.veflow.widget.DragView
import com.dalrivio.veflow.widget.SwitchButton

import java.util.ArrayList

/**
 * @Desc collage
 */
class CollageFragment : BaseFlowFragment() {

    /**
     * Scoped to the activity, so the selection outlives this fragment's view, which is why
     * onDestroyView clears it.
     */
    private val mCollageViewModel by lazy {
        ViewModelProvider(requireActivity()).get(CollageViewModel::class.java)
    }

    private lateinit var mDragView: DragView
    private lateinit var mCollageAdapter: BaseInfoAdapter<CollageInfo>

    /**
     * Stays null when SdkHelper offers no album contract, and then the add and replace buttons do
     * nothing.
     */
    private var mAlbumContracts: ActivityResultLauncher<Void?>? = null
    private var mCropContracts: ActivityResultLauncher<MediaObject>? = null
    private var mGestureDetector: GestureDetector? = null

    /**
     * The sub-menu now in topFragment; back handling and hideFragment act on it.
     */
    private var mCurrentFragment: BaseFragment? = null

    override fun initRegisterContract() {
        SdkHelper.getAlbumContracts()?.let { contracts ->
            mAlbumContracts =
                registerForActivityResult(contracts, ActivityResultCallback<ArrayList<String>> {
                    // Only the first picked path is used, and a null or empty result is ignored.
                    if (it != null && it.size > 0) {
                        startCollage(it[0])
                    }
                })
        }
        // The crop result holds 0..1 fractions of the media, scaled here to pixels: left 0.25, top
        // 0, right 0.75, bottom 1 on 1920x1080 media gives a clip rect of (480, 0, 1440, 1080).
        mCropContracts = registerForActivityResult(CropContracts(), ActivityResultCallback {
            if (it != null) {
                mCollageViewModel.currentCollage.value?.let { info ->
                    val clipRectF = RectF(
                        it.left * info.mediaObject.width,
                        it.top * info.mediaObject.height,
                        it.right * info.mediaObject.width,
                        it.bottom * info.mediaObject.height
                    )
                    info.mediaObject.clipRectF = clipRectF
                    val ratio = ValueManager.previewAsp
                    val clipAsp = clipRectF.width() / clipRectF.height()
                    // Fits the cropped media into a 0.6 box centred in the preview and keeps the
                    // clip's aspect. Preview 16:9 (1.778) with a square clip: ww = 0.6/1.778 =
                    // 0.3375, so the rect is (0.331, 0.2, 0.669, 0.8), which is 5.4 by 5.4 preview
                    // units and so square.
                    if (ratio > clipAsp) {
                        val ww = (0.6f * clipAsp) / ratio
                        info.mediaObject.showRectF =
                            RectF((1f - ww) / 2, 0.2f, (1f + ww) / 2, 0.8f)
                    } else {
                        // This branch is for a clip wider than the preview. A clip of aspect 3.556
                        // in a 1.778 preview gives hh = 0.6/3.556*1.778 = 0.3, so the rect is
                        // (0.2, 0.35, 0.8, 0.65).
                        val hh = (0.6f / clipAsp) * ratio
                        info.mediaObject.showRectF =
                            RectF(0.2f, (1f - hh) / 2, 0.8f, (1f + hh) / 2)
                    }
                    // Pushes the new clip and show rects into the editor video before redrawing.
                    DataManager.updateCollage(mListener?.getEditorVideo(), info)
                    refreshCollage()
                }
            }
        })
    }

    override fun init() {
        initView()
        initAdded()
        mFlowViewModel.mPlayStatue.observe(viewLifecycleOwner, Observer {
            // The drag overlay is hidden while the video plays and comes back on pause.
            mDragView.visibility = if (it) View.INVISIBLE else View.VISIBLE
            requireView().findViewById<ImageView>(R.id.btnPlay).setImageResource(if (it) R.drawable.flow_ic_pause else R.drawable.flow_ic_play)
        })
        mCollageViewModel.currentCollage.observe(viewLifecycleOwner, Observer<CollageInfo?> {
            // With a selection, the menu mask goes away and DragHelper and the list mark that
            // collage by markId.
            if (it != null) {
                requireView().findViewById<View>(R.id.menuMask).visibility = View.GONE
                DragHelper.selectedCollage(it)
                mCollageAdapter.setLastChecked(it.markId)
            } else {
                requireView().findViewById<View>(R.id.menuMask).visibility = View.VISIBLE
                // With no selection, the drag frame shrinks to an empty rect, the list mark is
                // cleared with -1, and an open sub-menu closes if it reports -1 from
                // onBackPressed, so it does not stay open with nothing to act on.
                mDragView.setShowRect(RectF())
                DragHelper.selectedCollage(null)
                mCollageAdapter.setLastChecked(-1)
                val frameLayout = requireView().findViewById<FrameLayout>(R.id.topFragment)
                if (frameLayout.visibility == View.VISIBLE && mCurrentFragment?.onBackPressed() == -1) {
                    mCurrentFragment?.let {
                        hideFragment(it)
                    }
                }
            }
        })

        // Starts with no selection, which runs the null branch of the observer above.
        onClickSelected(null)
    }

    private fun initView() {
        requireView().findViewById<TextView>(R.id.tvTitle).text =
            getString(R.string.flow_menu_pip)
        requireView().findViewById<ImageView>(R.id.btnSure).setOnClickListener {
            onBackPressed()
        }
        requireView().findViewById<ImageView>(R.id.btnPlay).setOnClickListener {
            mListener?.let { editorListener ->

                val videoView = editorListener.getEditorView()
                if (videoView?.isPlaying == true) {
                    editorListener.onVideoPause()
                } else {
                    editorListener.onVideoStart()
                }
            }
        }
        // The view goes into the editor's container, not this fragment's layout, so it lies over
        // the preview; DragHelper then draws the selected collage's frame on it.
        mDragView = DragView(context, null)
        mDragView.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        )
        mListener?.getContainer()?.addView(mDragView)
        DragHelper.initCollage(mDragView)
        mDragView.setListener(object : DragView.OnDragListener {
            // These preview pixel sizes are the divisors and factors used to convert between touch
            // pixels and 0..1 rects.
            override fun getWidth(): Float {
                return ValueManager.previewWidth
            }

            override fun getHeight(): Float {
                return ValueManager.previewHeight
            }

            private var mShowRectF = RectF()
            // Last confirmed-tap time and tap count, used to spot a double tap on the selected
            // collage.
            private var time: Long = 0
            private var clickNum = 0

            override fun onClick(isSure: Boolean, x: Float, y: Float) {
                // A tap that is not on the current selection is hit-tested against every collage,
                // last in the list first, so the topmost drawn one wins.
                if (!isSure) {
                    var selectedCollage: CollageInfo? = null
                    mFlowViewModel.shortVideo.collageList.reversed().forEach {
                        if (selectedCollage == null) {
                            val showRect = it.mediaObject.showRectF
                            val matrix =Matrix()
                            // Rotate the tapped point, in pixels, back by the collage's angle
                            // around its own centre, then scale it to 0..1 of the preview and
                            // test against the unrotated show rect.
                            matrix.setRotate(-it.mediaObject.showAngle.toFloat(),
                                showRect.centerX() * getWidth(), showRect.centerY() * getHeight()
                            )
                            val dst = FloatArray(2)
                            matrix.mapPoints(
                                dst,
                                floatArrayOf(x, y)
                            )
                            // If no collage contains the point, selectedCollage stays null and the
                            // tap clears the selection.
                            if (showRect.contains(dst[0] / getWidth(), dst[1] / getHeight())) {
                                selectedCollage = it
                            }
                        }
                    }
                    // Resetting time makes the next tap on a selection start a new count.
                    time = 0
                    onClickSelected(selectedCollage)
                    return
                }

                val currentTimeMillis = System.currentTimeMillis()
                // Starting from time 0, a first tap gives clickNum 1 and a second within 300 ms
                // gives 2, which fires onEdit. A gap of 300 ms or more resets the count to 0 and
                // does not count that tap.
                if (currentTimeMillis - time >= 300 && time != 0L) {
                    clickNum = 0
                } else {
                    clickNum += 1
                    if (clickNum >= 2) {
                        clickNum = 0
                        onEdit()
                    }
                }
                time = System.currentTimeMillis()
            }

            override fun onTouchDown() {

            }

            override fun onTouchUp() {
                DragHelper.closeDragBorder()
            }

            override fun onRectChange(rect: RectF?, angle: Float): Boolean {
                if (rect != null) {
                    // Turns the drag view's pixel rect into preview fractions, then lets
                    // DragHelper.dragBorder adjust it before it is stored.
                    mShowRectF.set(
                        rect.left / getWidth(),
                        rect.top / getHeight(),
                        rect.right / getWidth(),
                        rect.bottom / getHeight()
                    )
                    mShowRectF.set(DragHelper.dragBorder(mShowRectF))
                    mCollageViewModel.currentCollage.value?.let {
                        // The angle is stored negated, matching the hit test in onClick, which
                        // rotates by -showAngle to undo it.
                        it.mediaObject.showAngle = -angle.toInt()
                        it.mediaObject.showRectF = mShowRectF
                    }
                    refreshCollage()
                }
                // Returns true every time, including when rect is null.
                return true
            }

            override fun onEdit() {
            }

            override fun onDelete() {
                onClickDelete()
            }

            override fun onAlign(align: Int) {

            }

            override fun onClickOther(position: Int) {

            }
        })
        requireView().findViewById<ImageView>(R.id.btnAdd).setOnClickListener {
            newCollage()
        }
        requireView().findViewById<ImageView>(R.id.btnMirroring).setOnClickListener {
            mCollageViewModel.currentCollage.value?.let {
                // Switches between no flip and horizontal; any other flip type goes back to none.
                if (it.mediaObject.flipType == FlipType.FLIP_TYPE_NONE) {
                    it.mediaObject.flipType = FlipType.FLIP_TYPE_HORIZONTAL
                } else {
                    it.mediaObject.flipType = FlipType.FLIP_TYPE_NONE
                }
                refreshCollage()
            }
        }
        requireView().findViewById<ImageView>(R.id.btnReset).setOnClickListener {
            mCollageViewModel.currentCollage.value?.let {
                it.onReset()
            }
            // Refreshes even when nothing is selected, and then only the drag frame is redrawn.
            refreshCollage()
        }
        requireView().findViewById<ImageView>(R.id.btnDelete).setOnClickListener {
            onClickDelete()
        }
        requireView().findViewById<ImageView>(R.id.btnAlpha).setOnClickListener {
            mCollageViewModel.currentCollage.value?.let { info ->
                changeMenuLevel(AlphaFragment.newInstance().apply {
                    setListener(object : OnAlphaListener {
                        // The getter reads the collage's current alpha each time it is asked, and
                        // each change is written back and redrawn at once.
                        override val initValue get() = info.mediaObject.alpha

                        override fun onChange(alpha: Float) {
                            info.mediaObject.alpha = alpha
                            refreshCollage()
                        }
                    })
                })
            }
        }
        requireView().findViewById<ImageView>(R.id.btnCopy).setOnClickListener {
            onClickCopy()
        }
        requireView().findViewById<ImageView>(R.id.btnReplace).setOnClickListener {
            if (mCollageViewModel.currentCollage.value != null) {
                // Launches only with a selection, so startCollage takes its replace branch.
                mAlbumContracts?.launch(null)
            }
        }
        requireView().findViewById<ImageView>(R.id.btnMask).setOnClickListener {
            changeMenuLevel(MaskFragment.newInstance().apply {
                setListener(mListener)
            })
            // Shows the invert switch next to the mask menu, set from the selection's maskInfo, or
            // off when there is none.
            requireView().findViewById<LinearLayout>(R.id.llSwitch).visibility = View.VISIBLE
            requireView().findViewById<SwitchButton>(R.id.swInvert).isChecked =
                mCollageViewModel.currentCollage.value?.maskInfo?.invert ?: false
        }
        requireView().findViewById<ImageView>(R.id.btnEdit).setOnClickListener {
            mCollageViewModel.currentCollage.value?.let {
                mCropContracts?.launch(it.mediaObject)
            }
        }
        requireView().findViewById<RecyclerView>(R.id.rvAdded).setOnClickListener {
            onClickSelected(null)
        }
        requireView().findViewById<SwitchButton>(R.id.swInvert).setOnCheckedChangeListener { _, _ ->
            mCollageViewModel.currentCollage.value?.let {
                // Writes the switch state into maskInfo, then rebuilds the mask from it; if
                // maskInfo is null, the mask object passed on is null too.
                it.maskInfo?.invert = requireView().findViewById<SwitchButton>(R.id.swInvert).isChecked
                it.mediaObject.setMaskObject(it.maskInfo?.getMaskObject())
                it.mediaObject.refresh()
            }
        }
    }

    private fun initAdded() {
        // The adapter is given the same collageList instance that add, copy and delete change, so
        // those calls only need notifyDataSetChanged.
        mCollageAdapter = BaseInfoAdapter(mFlowViewModel.shortVideo.collageList)
        mCollageAdapter.setOnItemClickListener { _, _, position ->
            onClickSelected(mCollageAdapter.getItem(position) as CollageInfo)
        }
        requireView().findViewById<RecyclerView>(R.id.rvAdded).init(
            mCollageAdapter,
            requireContext(),
            0
        )

        // A single tap on the list deselects the current collage; every other gesture is left
        // unhandled.
        mGestureDetector =
            GestureDetector(requireContext(), object : GestureDetector.OnGestureListener {
                override fun onDown(e: MotionEvent?): Boolean {
                    return false
                }

                override fun onShowPress(e: MotionEvent?) {
                }

                override fun onSingleTapUp(e: MotionEvent?): Boolean {
                    if (mCollageViewModel.currentCollage.value != null) {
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
        requireView().findViewById<RecyclerView>(R.id.rvAdded)
            .setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                    // Returning false leaves scrolling and item clicks to the RecyclerView after
                    // the detector has seen the event.
                    if (v is RecyclerView) {
                        mGestureDetector?.onTouchEvent(event)
                    }
                    return false
                }

            })
    }

    private fun newCollage() {
        // Clearing the selection first makes the album result take the new-collage branch of
        // startCollage.
        mCollageViewModel.setCurrent(null)
        mAlbumContracts?.launch(null)
    }

    private fun onClickDelete() {
        mCollageViewModel.currentCollage.value?.let {
            // Takes the collage out of the editor video and redraws it, then drops the first list
            // entry with the same markId.
            DataManager.deleteCollage(mListener?.getEditorVideo(), it)
            mListener?.getEditorView()?.refresh()
            val collageList = mFlowViewModel.shortVideo.collageList
            for (temp in collageList) {
                if (temp.markId == it.markId) {
                    collageList.remove(temp)
                    mCollageAdapter.notifyDataSetChanged()
                    // The loop stops right after the removal, so it does not go on over the list
                    // it has just changed.
                    break
                }
            }
            onClickSelected(null)
        }
    }

    private fun onClickCopy() {
        mCollageViewModel.currentCollage.value?.let {
            // The copy goes to the end of the list, so it is drawn and hit-tested on top, and it
            // becomes the selection.
            val copyCollage = it.onCopy()
            DataManager.updateCollage(mListener?.getEditorVideo(), copyCollage)
            mFlowViewModel.shortVideo.collageList.add(copyCollage)
            mCollageAdapter.notifyDataSetChanged()
            onClickSelected(copyCollage)
        }
    }

    private fun onClickSelected(info: CollageInfo?) {
        mCollageViewModel.setCurrent(info)
    }

    private fun startCollage(path: String) {
        // Replacing keeps the same CollageInfo object in the list: it is taken out of the editor,
        // given the new path and put back, so the list is not notified.
        mCollageViewModel.currentCollage.value?.let {
            // Remove current.
            DataManager.deleteCollage(mListener?.getEditorVideo(), it)
            // Change path.
            it.replace(path)
            // Add new collage.
            DataManager.updateCollage(mListener?.getEditorVideo(), it)
        } ?: run {
            // New
            val collageInfo =
                CollageInfo(path)
            // A new collage spans from 0 to the full video duration.
            collageInfo.setTimeline(0f, mFlowViewModel.shortVideo.duration)
            mFlowViewModel.shortVideo.collageList.add(collageInfo)
            DataManager.updateCollage(mListener?.getEditorVideo(), collageInfo)
            onClickSelected(collageInfo)
            // Refresh list.
            mCollageAdapter.notifyDataSetChanged()
        }
    }

    internal fun refreshCollage() {
        // Redraws only the selected collage's media plus the drag frame; with no selection only
        // the frame is refreshed.
        mCollageViewModel.currentCollage.value?.mediaObject?.refresh()
        DragHelper.refreshFrame()
    }

    internal fun changeMenuLevel(f: BaseFragment) {
        // The drag overlay and play button stay hidden while a sub-menu is shown in topFragment.
        mDragView.visibility = View.GONE
        mCurrentFragment = f
        requireView().findViewById<FrameLayout>(R.id.topFragment).visibility = View.VISIBLE
        // commitAllowingStateLoss lets this run after state is saved, but the change may not
        // survive a restore.
        childFragmentManager.beginTransaction()
            .replace(R.id.topFragment, f)
            .commitAllowingStateLoss()
        requireView().findViewById<ImageView>(R.id.btnPlay).visibility = View.INVISIBLE
    }

    private fun hideFragment(f: BaseFragment) {
        // The fragment is removed only while the frame is visible; the switch row, drag view and
        // play button are restored in every case.
        if (requireView().findViewById<FrameLayout>(R.id.topFragment).visibility == View.VISIBLE) {
            requireView().findViewById<FrameLayout>(R.id.topFragment).visibility = View.GONE
            childFragmentManager.beginTransaction()
                .remove(f)
                .commitAllowingStateLoss()
        }
        requireView().findViewById<LinearLayout>(R.id.llSwitch).visibility = View.GONE
        mDragView.visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.btnPlay).visibility = View.VISIBLE
    }

    override fun getLayoutId(): Int {
        return R.layout.flow_fragment_collage
    }

    override fun onBackPressed(): Int {
        if (requireView().findViewById<FrameLayout>(R.id.topFragment).visibility == View.VISIBLE) {
            // The open sub-menu handles back first and closes only when it returns -1; with no
            // sub-menu, the draft is saved and editing is cancelled.
            if (mCurrentFragment?.onBackPressed() == -1) {
                mCurrentFragment?.let {
                    hideFragment(it)
                }
            }
        } else {
            mFlowViewModel.saveDraft()
            mListener?.onCancel()
        }
        // Returns 0 on every path.
        return 0
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears the activity-scoped selection so a new instance of this fragment starts with none
        // selected.
        DragHelper.release()
        mCollageViewModel.setCurrent(null)
    }

    companion object {
        /**
         * Creates the fragment with no arguments.
         */
        @JvmStatic
        fun newInstance(): CollageFragment {
            return CollageFragment()
        }
    }
}
