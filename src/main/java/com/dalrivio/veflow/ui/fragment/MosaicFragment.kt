/*
 * Lets the user place, restyle, copy and delete mosaic, blur or watermark-removal regions over the
 * video preview. A DragView overlay, added to the listener's container, reports taps and rectangle
 * moves; moved rectangles are stored in the selected MosaicInfo as fractions of the preview size.
 * The selected mosaic lives in the activity-scoped MosaicViewModel, and its observer keeps the
 * menu mask, DragHelper, the adapter's checked item and the style controls in step. The visibility
 * of llStyle acts as a mode flag: while it is visible, requests to clear the selection are
 * ignored, and back closes the panel instead of leaving. Every edit ends in refreshMosaic, which
 * redraws the editor view and the drag frame.
 */
package com.dalrivio.veflow.ui.fragment

import android.graphics.RectF
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.SeekBar

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.listener.OnItemClickListener
import com.alvaza.models.DewatermarkObject
import com.dalrivio.common.helper.init
import com.dalrivio.veflow.R
import com.dalrivio.veflow.bean.data.MosaicInfo
import com.dalrivio.veflow.helper.DragHelper
import com.dalrivio.veflow.manager.ValueManager
import com.dalrivio.veflow.ui.adapter.BaseInfoAdapter
import com.dalrivio.veflow.viewmodel.MosaicViewModel
import com.dalrivio.veflow.widget.DragView
import android.widget.TextView
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.RadioButton

class MosaicFragment : BaseFlowFragment() {
    /**
     * Each of these getters calls findViewById on every access, so the views are looked up again
     * each time they are used.
     */
    private val tvTitle get() = findViewById<TextView>(R.id.tvTitle)
    private val btnSure get() = findViewById<ImageView>(R.id.btnSure)
    private val btnPlay get() = findViewById<ImageView>(R.id.btnPlay)
    private val btnAdd get() = findViewById<ImageView>(R.id.btnAdd)
    private val btnEdit get() = findViewById<ImageView>(R.id.btnEdit)
    private val btnCopy get() = findViewById<ImageView>(R.id.btnCopy)
    private val btnReset get() = findViewById<ImageView>(R.id.btnReset)
    private val btnDelete get() = findViewById<ImageView>(R.id.btnDelete)
    private val rvAdded get() = findViewById<RecyclerView>(R.id.rvAdded)
    private val menuMask get() = findViewById<View>(R.id.menuMask)
    private val llStyle get() = findViewById<LinearLayout>(R.id.llStyle)
    private val rgMenu get() = findViewById<RadioGroup>(R.id.rgMenu)
    private val btnPixelArt get() = findViewById<RadioButton>(R.id.btnPixelArt)
    private val btnBlur get() = findViewById<RadioButton>(R.id.btnBlur)
    private val btnDewatermark get() = findViewById<RadioButton>(R.id.btnDewatermark)
    private val seekBar get() = findViewById<SeekBar>(R.id.seekBar)
    private lateinit var mDragView: DragView
    /**
     * Scoped to the activity, so other fragments of the same activity that ask for MosaicViewModel
     * get this same instance and selection.
     */
    private val mMosaicViewModel: MosaicViewModel by lazy {
        ViewModelProvider(requireActivity()).get(MosaicViewModel::class.java)
    }
    private lateinit var mMosaicAdapter: BaseInfoAdapter<MosaicInfo>
    private var mGestureDetector: GestureDetector? = null

    override fun getLayoutId(): Int {
        return R.layout.flow_fragment_mosaic
    }

    override fun init() {
        // Order matters: initView creates mDragView and initAdded creates mMosaicAdapter, and both
        // are used by the observers registered below.
        initView()
        initAdded()
        mFlowViewModel.mPlayStatue.observe(
            viewLifecycleOwner,
            {
                // While the video plays, the drag overlay is hidden so its frame does not cover
                // playback.
                mDragView.visibility = if (it) View.INVISIBLE else View.VISIBLE
                btnPlay.setImageResource(if (it) R.drawable.flow_ic_pause else R.drawable.flow_ic_play)
            }
        )
        mMosaicViewModel.currentMosaic.observe(viewLifecycleOwner, {
            if (it != null) {
                menuMask.visibility = View.GONE
                DragHelper.selectedMosaic(it)
                mMosaicAdapter.setLastChecked(it.markId)
                recoverySelect(it)
            } else {
                menuMask.visibility = View.VISIBLE
                mDragView.setShowRect(RectF())
                DragHelper.selectedMosaic(null)
                mMosaicAdapter.setLastChecked(-1)
                if (llStyle.visibility == View.VISIBLE) {
                    llStyle.visibility = View.GONE
                    seekBar.visibility = View.GONE
                }
            }
        })
        // Starts with nothing selected; because this goes through onClickSelected, it does nothing
        // if the style panel is already visible.
        onClickSelected(null)
    }

    private fun initView() {
        tvTitle.text = getString(R.string.flow_menu_mosaic)
        //确认按钮
        btnSure.setOnClickListener { onBackPressed() }
        //播放
        btnPlay.setOnClickListener {
            mListener?.apply {
                if (getEditorView().isPlaying) {
                    onVideoPause()
                } else {
                    onVideoStart()
                }
            }
        }
        //可拖拽的view
        mDragView = DragView(context, null)
        mDragView.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        )
        // If mListener is null the overlay is never attached, but DragHelper is still given it on
        // the next line.
        mListener?.getContainer()?.addView(mDragView)
        DragHelper.initMosaic(mDragView)
        mDragView.setListener(object : DragView.OnDragListener {
            // State for double-tap detection, kept across taps: time of the last content tap and
            // the count of quick taps so far.
            var time: Long = 0
            var clickNum: Int = 0

            override fun getWidth() = ValueManager.previewWidth
            override fun getHeight() = ValueManager.previewHeight

            override fun onClickOther(position: Int) {
            }

            override fun onClick(isContentClick: Boolean, x: Float, y: Float) {
                if (isContentClick) {
                    // 两次点击间隔小于300ms视为双击，进入编辑
                    val currentTimeMillis = System.currentTimeMillis()
                    // The first content tap also counts (time is 0 after a tap outside the
                    // content), so a tap outside followed by one tap inside reaches two clicks and
                    // opens the editor. Each tap under 300 ms after the last adds one; a slower
                    // tap starts a new count at one.
                    if (currentTimeMillis - time < 300 || time == 0L) {
                        clickNum++
                        if (clickNum >= 2) {
                            clickNum = 0
                            onEdit()
                        }
                    } else {
                        clickNum = 1
                    }
                    time = System.currentTimeMillis()
                } else {
                    // A tap outside the current frame hit-tests every mosaic in the same 0..1
                    // space that onRectChange stores; e.g. a tap at (270, 480) on a 540x960
                    // preview becomes (0.5, 0.5).
                    var select: MosaicInfo? = null
                    val pos = floatArrayOf(
                        x / width,
                        y / height
                    )
                    // The list is walked from its end, so where rectangles overlap the most
                    // recently added one is picked; if none contains the point, select stays null
                    // and the selection is cleared.
                    for (info in mFlowViewModel.shortVideo.mosaicList.reversed()) {
                        if (info.showRectF.contains(pos[0], pos[1])) {
                            select = info
                            break
                        }
                    }
                    time = 0L
                    onClickSelected(select)
                }
            }

            override fun onDelete() {
                onClickDelete()
            }

            override fun onEdit() {
                onClickEditMosaic()
            }

            override fun onTouchDown() {
            }

            override fun onAlign(align: Int) {
            }

            override fun onTouchUp() {
            }

            // One RectF is reused for every rectangle change.
            private val mShowRectF = RectF()
            // Converts the frame from preview pixels to fractions: left 135 on a width of 540
            // gives 0.25. The angle is ignored and the method always returns true.
            override fun onRectChange(coordinate: RectF?, textAngle: Float): Boolean {
                if (coordinate != null) {
                    mShowRectF.set(
                        coordinate.left / width,
                        coordinate.top / height,
                        coordinate.right / width,
                        coordinate.bottom / height
                    )
                    // With nothing selected the new rectangle is not stored, but the preview is
                    // still refreshed.
                    mMosaicViewModel.currentMosaic.value?.apply {
                        setShowRectF(mShowRectF)
                    }
                    refreshMosaic()
                }
                return true
            }
        })
        ///添加
        btnAdd.setOnClickListener { newMosaic() }
        //编辑
        btnEdit.setOnClickListener { onClickEditMosaic() }
        //复制
        btnCopy.setOnClickListener {
            onClickCopy()
        }
        //重置
        btnReset.setOnClickListener {
            // Restores the selected mosaic through its own onReset, then redraws.
            mMosaicViewModel.currentMosaic.value?.apply {
                onReset()
            }
            refreshMosaic()
        }
        //删除
        btnDelete.setOnClickListener { onClickDelete() }
        rvAdded.setOnClickListener { onClickSelected(null) }
        // Changing the radio choice restyles the selected mosaic, or creates a new one when
        // nothing is selected (see setStyle).
        rgMenu.setOnCheckedChangeListener { _, checkedId ->
            setStyle(checkedId)
        }
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Only user drags write back; progress set from code in recoverySelect and
                // setStyle must not overwrite the stored value. The value is progress over max,
                // e.g. 50 of 100 gives 0.5.
                if (fromUser) {
                    mMosaicViewModel.currentMosaic.value?.apply {
                        markObject?.setValue((progress * 1.0f / seekBar.max))
                    }
                    refreshMosaic()
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                // Playback is paused as soon as the user starts dragging the strength bar.
                mListener?.onVideoPause()
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }
        })
    }

    private fun initAdded() {
        mMosaicAdapter = BaseInfoAdapter(mFlowViewModel.shortVideo.mosaicList)
        // Tapping a row selects that mosaic through the same path as a tap on the preview.
        mMosaicAdapter.setOnItemClickListener(OnItemClickListener { _, _, position ->
            onClickSelected(mMosaicAdapter.getItem(position) as MosaicInfo?)
        })
        rvAdded.init(mMosaicAdapter, requireContext(), 0)

        // A single tap anywhere on the list clears the current selection, unless the style panel
        // is open.
        mGestureDetector =
            GestureDetector(requireContext(), object : GestureDetector.OnGestureListener {
                override fun onShowPress(e: MotionEvent?) {
                }

                override fun onSingleTapUp(e: MotionEvent?): Boolean {
                    if (mMosaicViewModel.currentMosaic.value != null) {
                        onClickSelected(null)
                    }
                    return false
                }

                override fun onDown(e: MotionEvent?): Boolean {
                    return false
                }

                override fun onFling(
                    e1: MotionEvent?,
                    e2: MotionEvent?,
                    velocityX: Float,
                    velocityY: Float,
                ): Boolean {
                    return false
                }

                override fun onScroll(
                    e1: MotionEvent?,
                    e2: MotionEvent?,
                    distanceX: Float,
                    distanceY: Float,
                ): Boolean {
                    return false
                }

                override fun onLongPress(e: MotionEvent?) {
                }
            })
        rvAdded.setOnTouchListener { v, event ->
            if (v is RecyclerView) {
                mGestureDetector?.onTouchEvent(event)
            }
            // Returning false lets the RecyclerView and its item click listener still handle the
            // touch.
            return@setOnTouchListener false
        }
    }

    /**
     * 新建马赛克
     */
    private fun newMosaic() {
        //显示默认状态下的菜单；隐藏可控制view
        menuMask.visibility = View.VISIBLE
        mDragView.setShowRect(RectF())
        //取消当前item的选中
        mMosaicViewModel.currentMosaic.value = null
        DragHelper.selectedMosaic(null)
        mMosaicAdapter.setLastChecked(-1)
        //样式默认马赛克
        llStyle.visibility = View.VISIBLE
        // With no selection, setStyle creates a new mosaic in the style that is currently checked.
        setStyle(rgMenu.checkedRadioButtonId)
    }

    private fun onClickCopy() {
        mMosaicViewModel.currentMosaic.value?.apply {
            // The copy is built by the selected mosaic against the editor's video and view,
            // appended to the list and selected; the !! throws if mListener is null.
            val copy = onCopy(mListener!!.getEditorVideo(), mListener!!.getEditorView())
            mFlowViewModel.shortVideo.mosaicList.add(copy)
            mMosaicAdapter.notifyDataSetChanged()
            onClickSelected(copy)
            refreshMosaic()
        }
    }

    private fun onClickEditMosaic() {
        // Opening the panel while it is already open would re-run recoverySelect, so the call
        // returns early.
        if (llStyle.visibility == View.VISIBLE) {
            return
        }
        llStyle.visibility = View.VISIBLE
        mMosaicViewModel.currentMosaic.value?.apply {
            recoverySelect(this)
        }
    }

    /**
     * 恢复选中效果
     */
    private fun recoverySelect(it: MosaicInfo) {
        // Checking a radio button fires rgMenu's listener when the checked id changes, so setStyle
        // runs again on the selected mosaic with its own type.
        when (it.markObject.getType()) {
            DewatermarkObject.Type.mosaic -> {
                btnPixelArt.isChecked = true
            }
            DewatermarkObject.Type.watermark -> {
                btnDewatermark.isChecked = true
            }
            else -> {
                btnBlur.isChecked = true
            }
        }
        // Maps the stored 0..1 strength to the bar: 0.3 with a max of 100 gives 30.
        seekBar.progress = (it.markObject.getValue() * seekBar.max).toInt()
    }

    /**
     * 删除数据
     */
    private fun onClickDelete() {
        mMosaicViewModel.currentMosaic.value?.apply {
            // The mark is removed from the editor and redrawn before its entry is removed from the
            // list by markId.
            markObject.remove()
            mListener?.getEditorView()?.refresh()
            mFlowViewModel.shortVideo.mosaicList.apply {
                for (info in this) {
                    if (info.markId == markId) {
                        remove(info)
                        mMosaicAdapter.notifyDataSetChanged()
                        // Breaking right after remove ends the loop before its iterator is used
                        // again on the changed list.
                        break
                    }
                }
            }
            // Clearing the selection triggers the observer's null branch, which resets the frame
            // and the menu.
            mMosaicViewModel.setCurrent(null)
        }
    }

    private fun onClickSelected(info: MosaicInfo?) {
        // While the style panel is open, a deselect request is dropped, so a stray tap cannot lose
        // the mosaic being styled.
        if (llStyle.visibility == View.VISIBLE && info == null) {
            return
        }
        // The mosaic's mark is bound to the editor's video and view before it becomes the current
        // one.
        info?.markObject?.setVirtualVideo(mListener?.getEditorVideo(), mListener?.getEditorView())
        mMosaicViewModel.setCurrent(info)
    }

    /**
     * Maps the checked radio id to a mark type, a display name and a cover icon; any other id
     * falls back to pixel art. Watermark removal has no strength, so the bar is made INVISIBLE,
     * which keeps its space in the layout.
     */
    private fun setStyle(checkedId: Int) {
        val markObject: DewatermarkObject.Type
        val markName: String
        val markCoverId: Int
        when (checkedId) {
            R.id.btnPixelArt -> {
                seekBar.visibility = View.VISIBLE
                markObject = DewatermarkObject.Type.mosaic
                markName = getString(R.string.flow_pixel_art)
                markCoverId = R.drawable.flow_ic_mosaic_pixel_n
            }
            R.id.btnBlur -> {
                seekBar.visibility = View.VISIBLE
                markObject = DewatermarkObject.Type.blur
                markName = getString(R.string.flow_blur)
                markCoverId = R.drawable.flow_ic_mosaic_blur_n
            }
            R.id.btnDewatermark -> {
                seekBar.visibility = View.INVISIBLE
                markObject = DewatermarkObject.Type.watermark
                markName = getString(R.string.flow_dewatermark)
                markCoverId = R.drawable.flow_ic_mosaic_dewatermark_n
            }
            else -> {
                seekBar.visibility = View.VISIBLE
                markObject = DewatermarkObject.Type.mosaic
                markName = getString(R.string.flow_pixel_art)
                markCoverId = R.drawable.flow_ic_mosaic_pixel_n
            }
        }
        mMosaicViewModel.currentMosaic.value?.apply {
            // The bar shows the mosaic's stored strength before the new type is applied.
            seekBar.progress = (this.markObject.getValue() * seekBar.max).toInt()
            setStyle(markObject)
            this.markName = markName
            this.markCoverId = markCoverId
        } ?: run {
            //当前未选中，表示添加
            val mosaicInfo = MosaicInfo()
            mosaicInfo.init(
                mListener!!.getEditorVideo(),
                mListener!!.getEditorView()
            )
            mosaicInfo.setTimeline(0F, mFlowViewModel.shortVideo.duration)
            mosaicInfo.setStyle(markObject)
            mosaicInfo.markName = markName
            mosaicInfo.markCoverId = markCoverId
            mosaicInfo.markObject.setValue((seekBar.progress * 1f / seekBar.max))
            mFlowViewModel.shortVideo.mosaicList.add(mosaicInfo)
            // Selecting the new mosaic makes the observer show its frame and check its row.
            onClickSelected(mosaicInfo)
            mosaicInfo.markObject.quitEditCaptionMode(true)
        }
        refreshMosaic()
    }

    /**
     * Pushes the selected mosaic's changes into the editor view and redraws the drag frame; called
     * after every edit.
     */
    private fun refreshMosaic() {
        mMosaicViewModel.currentMosaic.value?.apply {
            markObject?.quitEditCaptionMode(true)
        }
        mListener?.getEditorView()?.refresh()
        DragHelper.refreshFrame()
    }

    override fun onBackPressed(): Int {
        // Back has two steps: the first closes the style panel and refreshes the list, the second
        // saves the draft and leaves the editor.
        if (llStyle.visibility == View.VISIBLE) {
            llStyle.visibility = View.GONE
            seekBar.visibility = View.GONE
            mMosaicAdapter.notifyDataSetChanged()
        } else {
            mFlowViewModel.saveDraft()
            mListener?.onCancel()
        }
        // Returns 0 on both paths.
        return 0
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // DragHelper holds the overlay passed to initMosaic, so it is released together with the
        // fragment's views.
        DragHelper.release()
    }

    companion object {
        @JvmStatic
        fun newInstance() = MosaicFragment()
    }
}
