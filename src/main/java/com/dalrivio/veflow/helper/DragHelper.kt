/*
 * Keeps one selected overlay item per kind (sticker, subtitle, subtitle template, mosaic,
 * collage), sets up a shared DragView's controls for it, and pushes the item's normalized
 * rectangle, scaled to preview pixels, into that view. While an item is dragged, dragBorder snaps
 * it to the preview's center lines, draws guide lines and vibrates on entry. For subtitles and
 * templates an EditText panel edits the caption text, and a global-layout listener on the content
 * view detects the soft keyboard and places the panel above it. All state lives in one singleton,
 * so init must bind the views first, an initX call must set dragView before selectedX, and a
 * selectedX call must come before startX.
 */
package com.dalrivio.veflow.helper

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.graphics.RectF
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import android.os.VibrationEffect
import android.os.Vibrator
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.ViewTreeObserver.OnGlobalLayoutListener
import android.view.Window
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView

import com.alvaza.base.lib.utils.CoreUtils
import com.alvaza.base.lib.utils.InputUtls
import com.alvaza.models.internal.LabelStatusUpdatedIntent
import com.dalrivio.common.helper.init
import com.dalrivio.common.utils.CommonUtils
import com.dalrivio.veflow.R
import com.dalrivio.veflow.bean.data.CollageInfo
import com.dalrivio.veflow.bean.data.MosaicInfo
import com.dalrivio.veflow.bean.data.StickerInfo
import com.dalrivio.veflow.bean.data.SubtitleExtInfo
import com.dalrivio.veflow.bean.data.SubtitleInfo
import com.dalrivio.veflow.bean.info.AreaInfo
import com.dalrivio.veflow.manager.ValueManager
import com.dalrivio.veflow.ui.adapter.SubtitleTextAdapter
import com.dalrivio.veflow.widget.DragBorderLineView
import com.dalrivio.veflow.widget.DragView

import java.util.ArrayList

import kotlin.math.abs

/**
 * As an object, every field is process-wide: only one activity and one drag view are bound at a
 * time, and release clears the selections but leaves the activity and bound views referenced until
 * the next init.
 */
object DragHelper {
    private var activity: Activity? = null
    private var dragBorderView: DragBorderLineView? = null
    private var treeView: View? = null

    /**
     * Distance in pixels within which the drag view's center counts as lying on a center line;
     * dragBorder compares it against the center's offset from half the preview width and height.
     */
    private val TOLERANCE_PIXEL = CoreUtils.dpToPixel(5f)
    /**
     * Milliseconds in dragBorder: snapping holds only while less than this has passed since the
     * last call that did not snap on that axis.
     */
    private const val TOLERANCE_TIME = 1300

    //判断是否正在输入字幕
    internal var isChangedByInputManager = true

    /**
     * Both are bound in init; the panel llWordEdit is shown or hidden by the keyboard listener and
     * by the save methods.
     */
    internal var etInput: EditText? = null
    internal var llWordEdit: View? = null
    /**
     * Height in pixels of a one-line input; setInputHeight adds 18dp for each extra line and
     * subtracts it again when placing the panel.
     */
    private val inputHeight = CommonUtils.dip2px(30f)

    //全局布局监听
    private var mGlobalLayoutListener: OnGlobalLayoutListener? = null
    /**
     * Backing list handed to subtitleTextAdapter; possiblyResizeChildOfContent refills it with
     * each template caption's text, or its hint when the text is empty.
     */
    private val textList: MutableList<String> = ArrayList()
    /**
     * True while the panel counts as hidden; it makes the keyboard listener act only on the change
     * between shown and hidden, not on every layout pass.
     */
    private var mIsHide = true


    internal var rvText: RecyclerView? = null
    /**
     * Screen y in pixels of the keyboard's top edge, set when the keyboard appears; setInputHeight
     * places the panel above it.
     */
    internal var mTy = 0
    /**
     * Reused on each keyboard check to avoid a new Rect per layout pass.
     */
    private val mTreeRect = Rect()


    //-----------------------------------------
    //小贴纸
    private var currentSticker: StickerInfo? = null

    //字幕
    internal var currentSubtitle: SubtitleInfo? = null

    //加大字幕模板
    internal var currentSubtitleTemplate: SubtitleExtInfo? = null

    //加大字幕模板
    internal var subtitleTextAdapter: SubtitleTextAdapter? = null

    //马赛克
    private var currentMosaic: MosaicInfo? = null

    //画中画
    private var currentCollage: CollageInfo? = null

    //坐标显示
    internal var dragView: DragView? = null


    /**
     * Must run before any other method, because it binds the activity, the content view and the
     * panel's views. The clear button empties the input, which through the watcher sets the
     * caption to the hint text.
     */
    fun init(activity: Activity, bottomView: View) {
        DragHelper.activity = activity
        treeView = activity.findViewById(Window.ID_ANDROID_CONTENT)
        bottomView.findViewById<ImageView>(R.id.ivClear).setOnClickListener { etInput?.setText("") }
        bottomView.findViewById<ImageView>(R.id.btnHide).setOnClickListener { saveSubtitle() }
        llWordEdit = bottomView.findViewById(R.id.llInput)
        etInput = bottomView.findViewById(R.id.editInput)
        etInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Edits reach the caption only while the flag is true; the empty case falls back
                // to the hint so the caption always shows some text.
                if (isChangedByInputManager) {
                    var name = s.toString()
                    if (TextUtils.isEmpty(name)) name = etInput?.getHint().toString()
                    // If both a subtitle and a template are selected, both receive the same text.
                    currentSubtitle?.apply {
                        captionExtObject.text = name
                        markName = name
                        captionExtObject.refreshMeasuring()
                    }

                    currentSubtitleTemplate?.apply {
                        captionExtObject.text = name
                        markName = name
                        captionExtObject.refreshMeasuring()
                        // The list row is renamed only while the list is shown, so the list stays
                        // in step with what the user sees.
                        rvText?.let {
                            if (it.visibility == View.VISIBLE) {
                                subtitleTextAdapter?.modifyName(name)
                            }
                        }
                    }
                }
            }

            // Resizes the input after each user edit, since the line count may have changed.
            override fun afterTextChanged(s: Editable) {
                if (isChangedByInputManager) setInputHeight()
            }
        })
        // The adapter keeps textList itself, so clearing and refilling that list later changes
        // what the adapter shows.
        subtitleTextAdapter = SubtitleTextAdapter(textList)
        rvText = bottomView.findViewById(R.id.recycler)
        rvText?.let {
            it.init(subtitleTextAdapter!!, activity, 0)
        }
        // Tapping a row selects caption i of the template: the index, the adapter's check mark and
        // the drag view's highlight are set first, and then that caption's text is loaded into the
        // input.
        subtitleTextAdapter?.setOnItemClickListener { _, _, i ->
            currentSubtitleTemplate?.apply {
                captionExtObject.index = i
                subtitleTextAdapter?.setCheckLast(i)
                dragView?.setOtherIndex(i)

                // Muting the watcher here stops the loaded text from going back through the
                // write-back path and setInputHeight.
                isChangedByInputManager = false

                val content = captionExtObject.text
                etInput?.setText(content)
                if (!TextUtils.isEmpty(content)) {
                    // Puts the cursor after the loaded text.
                    etInput?.setSelection(content.length)
                }
                isChangedByInputManager = true

                val captionItem = captionExtObject.captionItem
                // A caption without its own hint uses the shared hint string.
                val hint = captionItem.hintContent ?: activity.getString(R.string.flow_subtitle_hint)
                etInput?.setHint(hint)
            }
        }

        // When this view is missing, dragBorder returns the rect unchanged and does no snapping.
        dragBorderView = bottomView.findViewById(R.id.dragBorderView)
    }

    /**
     * Returns 0 when back was consumed by closing the open input panel, -1 when the caller should
     * handle it; both save paths run whichever item is selected.
     */
    fun onBackPressed(): Int {
        //退字幕输入优先
        if (llWordEdit?.visibility == View.VISIBLE) {
            saveSubtitle()
            saveSubtitleTemplate()
            return 0
        }
        return -1
    }

    /**
     * Removes the keyboard listener and clears four selections and the drag view; after this,
     * progress does nothing until a drag view is bound again.
     */
    fun release() {
        removeInputListener()
        currentSubtitle = null
        currentSticker = null
        currentMosaic = null
        currentSubtitleTemplate = null
        dragView = null
    }

    /**
     * Pushes the current selections' rectangles into the drag view again, for example after the
     * preview changes.
     */
    fun refreshFrame() {
        progress()
    }

    /**
     * Time of the last call that did not snap on each axis; drawHor and drawVer hold the previous
     * near/not-near result so entry can be detected.
     */
    private var horTime: Long = 0L
    private var verTime: Long = 0L
    private var drawHor = false
    private var drawVer = false
    /**
     * Takes a rect in normalized 0..1 preview units and changes it in place, returning the same
     * object. Trace: near the center from t=0 after a non-snap at t=0, calls up to t=1299 snap; at
     * t=1300 the else branch resets horTime and that call does not snap, then the next call snaps
     * again.
     */
    fun dragBorder(showRectF: RectF): RectF {
        dragBorderView ?: return showRectF
        val rectF = showRectF
        dragView?.run {
            val vWidth = ValueManager.previewWidth
            val vHeight = ValueManager.previewHeight
            // center is in preview pixels, so it is compared with half the preview size rather
            // than with 0.5.
            val point = center
            val b1 = abs(point.x - vWidth / 2f) < TOLERANCE_PIXEL
            //靠近中线时吸附居中
            if (b1 && System.currentTimeMillis() - horTime < TOLERANCE_TIME) {
                // Keeps the width and centers it: width 0.4 gives left 0.3 and right 0.7.
                val cx = ((1 - rectF.width()) / 2)
                rectF.set(cx, rectF.top, (1 + rectF.width()) / 2, rectF.bottom)
                // Sends the snapped rect back to the drag view in pixels so the view moves with
                // it.
                setMoveShowRect(rectF.left * vWidth, rectF.top * vHeight, rectF.right * vWidth, rectF.bottom * vHeight)
            } else horTime = System.currentTimeMillis()
            // The guide line follows nearness alone, whether or not this call snapped.
            dragBorderView?.drawHorLine(b1)

            val b2 = abs(point.y - vHeight / 2f) < TOLERANCE_PIXEL
            //靠近中线时吸附居中
            if (b2 && System.currentTimeMillis() - verTime < TOLERANCE_TIME) {
                // Same centering vertically: height 0.2 gives top 0.4 and bottom 0.6.
                val cy = ((1 - rectF.height()) / 2)
                rectF.set(rectF.left, cy, rectF.right, (1 + rectF.height()) / 2)
                setMoveShowRect(rectF.left * vWidth, rectF.top * vHeight, rectF.right * vWidth, rectF.bottom * vHeight)
            } else verTime = System.currentTimeMillis()
            dragBorderView?.drawVerLine(b2)
            // Vibrates only when an axis goes from not near to near, so holding the item on a line
            // does not buzz again.
            if ((b1 && !drawHor) || (b2 && !drawVer)) {
                vibration()
            }
            drawHor = b1
            drawVer = b2
        }
        return rectF
    }

    /**
     * Clears the stored state as well as the lines, so the next approach to a center line vibrates
     * again.
     */
    fun closeDragBorder() {
        drawHor = false
        drawVer = false
        dragBorderView?.drawHorLine(false)
        dragBorderView?.drawVerLine(false)
    }

    //region 马赛克
    fun initMosaic(dragView: DragView) {
        // Each initX method writes the same dragView field, so the last call decides which view
        // every selection uses.
        this.dragView = dragView
    }

    /**
     * A null argument clears the selection without touching the drag view. Mosaics get a rotation
     * control but no angle, and proportion editing is enabled.
     */
    fun selectedMosaic(mosaicInfo: MosaicInfo?) {
        currentMosaic = mosaicInfo
        currentMosaic?.let {
            dragView?.run {
                setCtrRotation(true)
                setCtrDelete(false)
                setCtrAlign(false)
                setCtrEdit(false)
                setControl(false)
                setEnabledAngle(false)
                setEnabledProportion(true)
            }
            progress()
        }
    }
    //endregion

    //region 画中画
    fun initCollage(dragView: DragView) {
        this.dragView = dragView
    }

    /**
     * Collages have no rotation control handle, yet angle changes stay enabled; proportion editing
     * is disabled.
     */
    fun selectedCollage(collageInfo: CollageInfo?) {
        currentCollage = collageInfo

        currentCollage?.let {
            dragView?.run {
                setCtrRotation(false)
                setCtrDelete(false)
                setCtrAlign(false)
                setCtrEdit(false)
                setControl(false)
                setEnabledAngle(true)
                setEnabledProportion(false)
            }
            progress()
        }
    }
    //endregion

    //region 贴纸
    fun initSticker(dragView: DragView) {
        this.dragView = dragView
    }

    /**
     * Stickers enable rotation, delete and edit controls and angle changes, with proportion
     * editing disabled.
     */
    fun selectedSticker(stickerInfo: StickerInfo?) {
        currentSticker = stickerInfo

        currentSticker?.let {
            dragView?.run {
                setCtrRotation(true)
                setCtrDelete(true)
                setCtrAlign(false)
                setCtrEdit(true)
                setControl(false)
                setEnabledAngle(true)
                setEnabledProportion(false)
            }
            progress()
        }
    }
    //endregion

    //region 字幕
    fun initSubtitle(dragView: DragView) {
        this.dragView = dragView
    }

    /**
     * Same controls as a sticker, and it also registers the caption receiver so size changes
     * refresh the drag view.
     */
    fun selectedSubtitle(subtitleInfo: SubtitleInfo?) {
        currentSubtitle = subtitleInfo
        currentSubtitle?.let {
            dragView?.run {
                setCtrRotation(true)
                setCtrDelete(true)
                setCtrAlign(false)
                setCtrEdit(true)
                setControl(false)
                setEnabledAngle(true)
                setEnabledProportion(false)
            }
            progress()
            registeredCaption()
        }
    }

    /**
     * Starts editing the selected subtitle: the receiver is registered again, the hint and text
     * are loaded with the watcher muted, and the keyboard is requested; the panel itself appears
     * later, when the layout listener sees the keyboard.
     */
    fun startSubtitle() {
        currentSubtitle?.let {
            registeredCaption()

            isChangedByInputManager = false

            val captionItem = it.captionExtObject.captionItem
            val hint = captionItem.hintContent ?: activity?.getString(R.string.flow_subtitle_hint)
            // With no caption hint and no activity the hint becomes null.
            if (etInput != null) etInput!!.hint = hint

            val content = it.captionExtObject.text
            etInput?.setText(content)
            if (!TextUtils.isEmpty(content)) {
                etInput?.setSelection(content.length)
            }
            isChangedByInputManager = true
            showKeyboard()
        }
    }

    /**
     * Hides the panel and keyboard, removes the layout listener, which also resets mIsHide, and
     * sends a local broadcast with action "action_input".
     */
    internal fun saveSubtitle() {
        llWordEdit?.visibility = View.GONE
        InputUtls.hideKeyboard(etInput)
        removeInputListener()
        activity?.let {
            LocalBroadcastManager.getInstance(it).sendBroadcast(Intent("action_input"))
        }
    }
    //endregion

    //region 字幕模板
    fun initSubtitleTemplate(dragView: DragView) {
        this.dragView = dragView
    }

    /**
     * Same controls as a subtitle; registering the receiver replaces any receiver held for a
     * subtitle.
     */
    fun selectedSubtitleTemplate(subtitleInfo: SubtitleExtInfo?) {
        currentSubtitleTemplate = subtitleInfo

        currentSubtitleTemplate?.let {
            dragView?.run {
                setCtrRotation(true)
                setCtrDelete(true)
                setCtrAlign(false)
                setCtrEdit(true)
                setControl(false)
                setEnabledAngle(true)
                setEnabledProportion(false)
            }
            progress()
            registeredCaption()
        }
    }

    fun startSubtitleTemplate() {
        currentSubtitleTemplate?.let { subtitle ->
            registeredCaption()
            isChangedByInputManager = false
            // The hint is set only when the caption item is non-null; otherwise the previous hint
            // stays.
            subtitle.captionExtObject.captionItem?.let {
                etInput?.hint = it.hintContent ?: activity?.getString(R.string.flow_subtitle_hint)

            }

            val content = subtitle.captionExtObject.text
            etInput?.setText(content)
            if (!TextUtils.isEmpty(content)) {
                etInput?.setSelection(content.length)
            }

            isChangedByInputManager = true
            showKeyboard()
        }
    }

    /**
     * Switches the template's current caption to index and updates the hint. Only while the
     * caption list is shown are the check mark, the input text and the drag highlight synced;
     * otherwise -1 clears the highlight.
     */
    fun onClickOther(index: Int) {
        currentSubtitleTemplate?.apply {
            captionExtObject.index = index

            val captionItem = captionExtObject.captionItem
            val hint = captionItem.hintContent ?: activity?.getString(R.string.flow_subtitle_hint)
            etInput?.setHint(hint)


            if (rvText != null && rvText?.visibility == View.VISIBLE) {
                subtitleTextAdapter?.setCheckLast(index)
                isChangedByInputManager = false
                val content = captionExtObject.text
                etInput?.setText(content)
                if (!TextUtils.isEmpty(content)) {
                    etInput?.setSelection(content.length)
                }
                isChangedByInputManager = true

                dragView?.setOtherIndex(index)
            } else {
                dragView?.setOtherIndex(-1)
            }
        }
    }

    /**
     * Performs the same steps as saveSubtitle.
     */
    private fun saveSubtitleTemplate() {
        llWordEdit?.visibility = View.GONE
        InputUtls.hideKeyboard(etInput)
        removeInputListener()
        activity?.let {
            LocalBroadcastManager.getInstance(it).sendBroadcast(Intent("action_input"))
        }
    }
    //endregion

    //-------------------------------

    private var receiver: CaptionBroadcastReceiver? = null

    /**
     * Creates a fresh receiver whenever a subtitle or template is selected, unregistering the old
     * one first; it returns null only when neither is selected and none was held. Unlike
     * registeredCaption it does not call registered, so action stays null.
     */
    fun getReceiver(): BroadcastReceiver? {
        if (currentSubtitle != null) {
            if (receiver != null) {
                unRegisteredCaption()
            }
            receiver = CaptionBroadcastReceiver()
        }

        if (currentSubtitleTemplate != null) {
            if (receiver != null) {
                unRegisteredCaption()
            }
            receiver = CaptionBroadcastReceiver()
        }
        return receiver
    }

    /**
     * Unregisters the held receiver from whichever caption objects are selected, then drops it, so
     * at most one receiver is held.
     */
    fun unRegisteredCaption() {
        receiver?.run {
            currentSubtitle?.captionExtObject?.run {
                unRegistered(receiver)
            }
            currentSubtitleTemplate?.captionExtObject?.run {
                unRegistered(receiver)
            }
        }
        receiver = null
    }

    /**
     * At most one receiver exists: if both a subtitle and a template are selected, the template's
     * registration replaces the subtitle's. Captions with isAutoSize set get no receiver, and
     * action stores whatever registered returns.
     */
    private fun registeredCaption() {
        currentSubtitle?.run {
            unRegisteredCaption()
            if (!captionExtObject.isAutoSize) {
                receiver = CaptionBroadcastReceiver()
                receiver!!.action = captionExtObject.registered(receiver)
            }
        }
        currentSubtitleTemplate?.run {
            unRegisteredCaption()
            if (!captionExtObject.isAutoSize) {
                receiver = CaptionBroadcastReceiver()
                receiver!!.action = captionExtObject.registered(receiver)
            }
        }
    }

    /**
     * Reacts only to LabelStatusUpdatedIntent; other intents are ignored.
     */
    class CaptionBroadcastReceiver : BroadcastReceiver() {
        var action: String? = null
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent is LabelStatusUpdatedIntent) {
                //尺寸变化，刷新标签宽高
                currentSubtitle?.captionExtObject?.refreshSize()
                currentSubtitleTemplate?.captionExtObject?.refreshSize()
                progress()
            }
        }
    }

    //-------------------------------

    /**
     * 更新
     */
    private fun progress() {
        // Without a drag view nothing is pushed; each non-null selection below then sends its rect
        // to the same view, so the one handled last wins.
        dragView ?: return

        //************字幕**************
        currentSubtitle?.run {
            // Lite captions with dashes shown give the drag view the outline and angle of every
            // caption as extra areas; in every other case the extra areas are hidden.
            if (captionExtObject.isCaptionLite) {
                if (!mHideDashed) {
                    val all = captionExtObject.captionAll
                    if (all != null) {
                        val li = ArrayList<AreaInfo>()
                        for (caption in all) {
                            val showRect = caption.showRect
                            val angle = caption.angle
                            li.add(AreaInfo(showRect, angle.toFloat()))
                        }
                        dragView?.setOtherAreaList(li)
                        dragView?.setOtherShow(true)
                    } else {
                        dragView?.setOtherShow(false)
                    }
                } else {
                    dragView?.setOtherShow(false)
                }
            } else {
                dragView?.setOtherShow(false)
            }


            // Converts the normalized rect to pixels for the drag view, then divides by the same
            // sizes and hands the result back through refreshShowRectF(…, false). With a preview
            // width of 1000, left 0.25 becomes 250 and then 0.25 again.
            captionExtObject.run {
                var showRect = showRectF
                var left = showRect.left * ValueManager.previewWidth
                var top = showRect.top * ValueManager.previewHeight
                var right = showRect.right * ValueManager.previewWidth
                var bottom = showRect.bottom * ValueManager.previewHeight
                showRect = RectF(left, top, right, bottom)
                dragView?.setData(showRect, captionExtObject.rotateCaption)

                //强行再响应一次
                left = showRect.left / ValueManager.previewWidth
                top = showRect.top / ValueManager.previewHeight
                right = showRect.right / ValueManager.previewWidth
                bottom = showRect.bottom / ValueManager.previewHeight
                showRect = RectF(left, top, right, bottom)
                refreshShowRectF(showRect,false)
                captionExtObject.rotateCaption=captionExtObject.rotateCaption

            }
        }

        //************贴纸**********
        currentSticker?.run {
            // Same round trip for stickers, but the result is written into showRectF in place
            // rather than through a refresh call.
            var left = showRectF.left * ValueManager.previewWidth
            var top = showRectF.top * ValueManager.previewHeight
            var right = showRectF.right * ValueManager.previewWidth
            var bottom = showRectF.bottom * ValueManager.previewHeight
            val showRect = RectF(left, top, right, bottom)
            dragView?.setData(showRect, angle)

            //强行再响应一次
            left = showRect.left / ValueManager.previewWidth
            top = showRect.top / ValueManager.previewHeight
            right = showRect.right / ValueManager.previewWidth
            bottom = showRect.bottom / ValueManager.previewHeight
            showRectF.set(left, top, right, bottom)
        }

        //************马赛克*********************
        currentMosaic?.run {
            // Mosaics are always sent with angle 0, matching their disabled angle control.
            val left = showRectF.left * ValueManager.previewWidth
            val top = showRectF.top * ValueManager.previewHeight
            val right = showRectF.right * ValueManager.previewWidth
            val bottom = showRectF.bottom * ValueManager.previewHeight
            val showRect = RectF(left, top, right, bottom)
            dragView?.setData(showRect, 0f)
        }

        //************加大字幕模板*************
        currentSubtitleTemplate?.run {
            // Unlike the subtitle case, templates show the extra caption areas without checking
            // mHideDashed.
            if (captionExtObject.isCaptionLite) {
                val all = captionExtObject.captionAll
                if (all != null) {
                    val li = ArrayList<AreaInfo>()
                    for (caption in all) {
                        val showRect = caption.showRect
                        val angle = caption.angle
                        li.add(AreaInfo(showRect, angle.toFloat()))
                    }
                    dragView?.setOtherAreaList(li)
                    dragView?.setOtherShow(true)
                } else {
                    dragView?.setOtherShow(false)
                }
            } else {
                dragView?.setOtherShow(false)
            }


            captionExtObject.run {
                var showRect = showRectF
                var left = showRect.left * ValueManager.previewWidth
                var top = showRect.top * ValueManager.previewHeight
                var right = showRect.right * ValueManager.previewWidth
                var bottom = showRect.bottom * ValueManager.previewHeight
                showRect = RectF(left, top, right, bottom)
                dragView?.setData(showRect, captionExtObject.rotateCaption)

                //强行再响应一次
                left = showRect.left / ValueManager.previewWidth
                top = showRect.top / ValueManager.previewHeight
                right = showRect.right / ValueManager.previewWidth
                bottom = showRect.bottom / ValueManager.previewHeight
                showRect = RectF(left, top, right, bottom)
                refreshShowRectF(showRect,false)
                captionExtObject.rotateCaption=captionExtObject.rotateCaption
            }
        }

        //************画中画*********************
        currentCollage?.run {
            // An empty rect defaults to the whole preview (0,0,1,1), stored on the media object
            // and refreshed before use.
            var showRect: RectF = mediaObject.showRectF
            if (showRect.isEmpty) {
                showRect = RectF(0f, 0f, 1f, 1f)
                mediaObject.showRectF = showRect
                mediaObject.refresh()
            }

            val left = showRect.left * ValueManager.previewWidth
            val top = showRect.top * ValueManager.previewHeight
            val right = showRect.right * ValueManager.previewWidth
            val bottom = showRect.bottom * ValueManager.previewHeight

            showRect = RectF(left, top, right, bottom)
            // The media angle is negated before it reaches the drag view.
            dragView?.setData(showRect, -mediaObject.showAngle.toFloat())
        }
    }

    /**
     * Acts only when the panel is GONE, and installs the layout listener before the keyboard opens
     * so the opening is seen.
     */
    private fun showKeyboard() {
        if (llWordEdit != null && llWordEdit!!.visibility == View.GONE) {
            controlKeyboardLayout()
            InputUtls.showInput(etInput)
        }
    }

    /**
     * 监听键盘显示隐藏
     */
    private fun controlKeyboardLayout() {
        // Removing first keeps at most one listener on the content view.
        removeInputListener()
        mGlobalLayoutListener = OnGlobalLayoutListener { possiblyResizeChildOfContent() }
        treeView?.viewTreeObserver?.addOnGlobalLayoutListener(mGlobalLayoutListener)
    }

    /**
     * 删除监听
     */
    private fun removeInputListener() {
        // Resetting to true makes the next keyboard opening count as a fresh show.
        mIsHide = true
        if (mGlobalLayoutListener != null) {
            treeView?.viewTreeObserver?.removeOnGlobalLayoutListener(mGlobalLayoutListener)
            mGlobalLayoutListener = null
        }
    }


    //判断输入法是否显示等
    internal fun possiblyResizeChildOfContent() {
        // Treats a gap of more than 200 pixels between the root height and the visible frame as an
        // open keyboard. Example: root 2340 and visible 1500 give 840, so the panel shows and mTy
        // becomes the content bottom minus 840. Without a content view the root height falls back
        // to 1080.
        val r = Rect()
        treeView?.getWindowVisibleDisplayFrame(r)
        val screenHeight = r.height()
        val rootViewHeight = treeView?.rootView?.height ?: 1080
        val heightDifference = rootViewHeight - screenHeight
        //软键盘是否弹起
        if (heightDifference > 200) {
            //软键盘弹起
            if (mIsHide) {
                mIsHide = false
                treeView?.getGlobalVisibleRect(mTreeRect)
                mTy = mTreeRect.bottom - heightDifference
                llWordEdit?.visibility = View.VISIBLE
                // The caption list is filled and shown only when the template has captions; with
                // zero captions its visibility is left as it was.
                if (currentSubtitleTemplate != null) {
                    // A template whose captionAll is null counts as having no captions.
                    val count: Int = currentSubtitleTemplate!!.captionExtObject.captionAll?.size ?: 0
                    if (count > 0) {
                        val selected: Int = currentSubtitleTemplate!!.captionExtObject.index
                        rvText?.visibility = View.VISIBLE
                        dragView?.setOtherIndex(selected)
                        textList.clear()
                        for (captionObject in currentSubtitleTemplate!!.captionExtObject.captionAll!!) {
                            val text = captionObject.textContent
                            //text为空获取hint
                            if (TextUtils.isEmpty(text)) {
                                textList.add(captionObject.hintContent)
                            } else {
                                textList.add(text)
                            }
                        }
                        // The check mark is set after the list is refilled so it points at the
                        // selected caption.
                        subtitleTextAdapter?.setCheckLast(selected)
                    }
                } else {
                    rvText?.visibility = View.GONE
                }
                // The panel is sized and placed only after mTy is known.
                setInputHeight()
                treeView?.requestLayout()
            }
        } else {
            // On hiding, the panel and list are hidden once, and mIsHide blocks repeats on later
            // layout passes.
            if (!mIsHide) {
                llWordEdit?.visibility = View.GONE
                mIsHide = true
                rvText?.visibility = View.GONE
                treeView?.requestLayout()
            }
        }
    }

    /**
     * Posted so lineCount reflects the latest layout. Lines are capped at 4: three lines give
     * 2×18dp + 30dp = 66dp. The panel's y is mTy minus that height, minus inputHeight, and minus
     * another 50dp while the caption list is shown.
     */
    internal fun setInputHeight() {
        etInput?.post {
            val line = 4.coerceAtMost(etInput?.lineCount ?: 1)
            val height = (line - 1) * CommonUtils.dip2px(18f) + inputHeight
            val layoutParams = etInput?.layoutParams
                    ?: throw NullPointerException("null cannot be cast to non-null type android.widget.RelativeLayout.LayoutParams")
            // The input's parent must give RelativeLayout params, or this cast throws.
            val params = layoutParams as RelativeLayout.LayoutParams

            params.height = height
            etInput?.layoutParams = params

            llWordEdit?.y = (mTy - height - inputHeight - if (rvText?.visibility == View.VISIBLE) CommonUtils.dip2px(50f) else 0).toFloat()
        }
    }

    /**
     * Vibrates for 40 ms, using VibrationEffect on API 26 and above and the older call below it;
     * it returns silently when no activity is bound.
     */
    private fun vibration() {
        val context = activity ?: return
        val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE)
                ?: return
        if (SDK_INT >= Build.VERSION_CODES.O) {
            (vibrator as Vibrator).vibrate(VibrationEffect.createOneShot(40, VibrationEffect.DEFAULT_AMPLITUDE))
        } else {
            (vibrator as Vibrator).vibrate(40)
        }
    }
}
