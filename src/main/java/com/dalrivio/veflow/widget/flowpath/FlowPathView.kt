/*
 * Implements a drawing View for editing liquify brush tracks over a picture: motion strokes, fixed
 * points, erase strokes, freeze/thaw strokes and railing polylines. onTouchEvent maps each touch
 * through conversion(), which undoes the mShowRectF zoom. It then routes the touch by mMode to one
 * touch handler, which builds a pending track and commits it with addDrawFlow. Committed tracks
 * live in mRevokeList. revoke() moves them to mUndoList and undo() moves them back, and any new
 * commit clears mUndoList. onDraw replays the committed tracks plus the pending one under the zoom
 * matrix, and startTrack turns the committed list into liquify data plus a mask PNG whose long
 * side is 640 px.
 */
package com.dalrivio.veflow.widget.flowpath

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.lifecycle.MutableLiveData
import com.alvaza.base.lib.utils.BitmapUtils
import com.alvaza.base.lib.utils.CoreUtils
import com.alvaza.base.lib.utils.FileUtils
import com.alvaza.models.VisualFilterConfig
import com.dalrivio.common.utils.CommonUtils
import com.dalrivio.veflow.bean.ProjectDraft
import com.dalrivio.veflow.bean.data.FilterLiquifyInfo
import com.dalrivio.veflow.bean.info.TrackInfo
import com.dalrivio.veflow.utils.FlowPathUtils
import com.dalrivio.veflow.utils.FlowUtils
import kotlin.math.abs

/**
 * 流体pic的绘制
 */
class FlowPathView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
) : View(context, attrs, defStyle) {

    /**
     * MAX_BITMAP_VALUE is both the long side of the mask surface in startTrack and the reference
     * size in getZoom. MAX_STROKE_WIDTH scales mWidthFactor, so a 1280x720 view gives zoom 2 and a
     * factor of 0.5 becomes 0.5*100*2 = 100 px.
     */
    companion object {
        const val MAX_BITMAP_VALUE = 640 // 最大值
        const val MAX_STROKE_WIDTH = 100 // 最大
    }

    /**
     * Selects which touch handler runs and which pending track onDraw shows; setModel turns
     * editing off for DEFAULT, so touches are then ignored.
     */
    enum class FlowMode {
        DEFAULT,
        SPORTS, //运动笔刷
        FIXED, //固定笔刷
        ERASE, //橡皮擦
        FREEZE, //冰冻笔刷
        THAW, //解冻笔刷
        RAILING //栏杆
    }

    /**
     * setOperationMode keeps the requested value only while mMode is RAILING or SPORTS and forces
     * ADD otherwise; setModel does not reset it.
     */
    enum class OperationMode {
        ADD, //新增
        MOVE, //移动
        ADJUST, //调节
    }

    /**
     * Receives points divided by the view width and height, so a point inside the view lies in
     * 0..1. onTouchEvent calls it only for FREEZE, THAW and RAILING with ADJUST; touchSports also
     * calls onTouchUp after an ADJUST tap.
     */
    interface FlowTouchListener {
        fun onTouchDown(x: Float, y: Float)
        fun onTouchMove(x: Float, y: Float)
        fun onTouchUp()
    }

    /** 冰冻和解冻的bitmap */
    private var mBitmap: Bitmap? = null

    /**
     * When false, onTouchEvent returns false at once, so no gesture reaches any handler.
     */
    var mIsEditable = true
    /**
     * The down position and (below) the latest position, both in converted content coordinates;
     * the down point anchors the tap threshold and the move offset.
     */
    private var mDownX = 0F
    private var mDownY = 0F

    //ACTION_MOVE 事件的坐标
    private var mMoveX = 0F
    private var mMoveY = 0F

    /**
     * True while a railing polyline is being built. This makes revoke, undo, isRevoke and isUndo
     * work on single vertices instead of whole tracks.
     */
    private var mRailingTrack = false

    //是否是有效区域
    private var mIsValidRange = false

    //笔刷控制的边界值（未达到边界值，不形成笔迹）
    private val mValidRange = CoreUtils.dpToPixel(3f)

    /**
     * One paint serves three uses: the brush-size preview dot, the freeze tint bitmap, and the
     * mask pass, for which its xfermode is set briefly.
     */
    private val mPaint = Paint()
    /**
     * DST_IN keeps destination pixels only where the source has alpha, so drawing the ALPHA_8
     * stroke mask over the tint cuts the tint down to the painted strokes.
     */
    private val mXfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
    /**
     * Reused every frame; onDraw points it at a fresh ALPHA_8 bitmap before drawing the
     * freeze/thaw strokes into it.
     */
    private val mBitmapCanvas = Canvas()

    /** 笔刷大小(冰冻和解冻的) */
    var mWidthFactor = 0.5f
        set(value) {
            // Preview width in view pixels is factor*100*zoom. For example, 0.5 on a 1080x1920
            // view gives zoom 3 and a width of 150 px. New freeze and thaw tracks copy the same
            // formula at touch-down.
            field = value
            mPaint.strokeWidth = value * MAX_STROKE_WIDTH * getZoom()
            invalidate()
        }

    /** 是否展示笔刷大小 */
    var mIsShowFactor = false
        set(value) {
            // When the preview is hidden while a motion track is selected in ADJUST mode,
            // observers get code 4.
            field = value
            if (!field && mOperationMode == OperationMode.ADJUST && mTempDrawSportsTrack != null) {
                mRevokeAndUndoLiveData.postValue(4)
            }
            invalidate()
        }

    //运动笔刷粗细
    var mScopeFactor = 0.32F
        set(value) {
            // Preview width is the longer view side times the factor, so 0.32 on 1080x1920 gives
            // 614.4 px. This setter and mWidthFactor's both write mPaint.strokeWidth, and
            // whichever ran last wins.
            field = value
            mPaint.strokeWidth = width.coerceAtLeast(height) * field
            // In ADJUST mode mTempDrawSportsTrack is the committed track itself, not a copy, so
            // the new scope changes that track in place.
            if (mOperationMode == OperationMode.ADJUST) {
                mTempDrawSportsTrack?.let {
                    it.mRadiusScope = value
                }
            }
            invalidate()
        }

    /**
     * Codes posted: 0 after mode changes, railing vertex edits and aborted moves; 1 after revoke;
     * 2 after undo; 3 after a commit; 4 when the preview is hidden in ADJUST. postValue can merge
     * values posted in quick succession, so observers may see only the last code.
     */
    val mRevokeAndUndoLiveData = MutableLiveData<Int>()
    /**
     * Carries the railing build state, and is posted only while mMode is RAILING.
     */
    val mAnchorLiveData = MutableLiveData<Boolean>()

    /** 事件监听 */
    var mListener: FlowTouchListener? = null

    /**
     * Tint for the freeze/thaw overlay and the default paint color.
     */
    private val mFreezeColor = Color.parseColor("#ccBF2543")

    /**
     * Editing starts in SPORTS mode with ADD.
     */
    private var mMode = FlowMode.SPORTS
    private var mOperationMode = OperationMode.ADD
    /**
     * Pending tracks, one per mode, shown by onDraw until committed. mDrawRailingTrack also holds
     * the polyline being built vertex by vertex.
     */
    private var mDrawSportsBean: DrawSportsTrack? = null
    private var mDrawRailingTrack: DrawRailingTrack? = null
    private var mDrawFixedBean: DrawFixedTrack? = null
    private var mDrawEraseBean: DrawEraseTrack? = null
    private var mDrawFreezeBean: DrawFreezeTrack? = null
    private var mDrawThawBean: DrawThawTrack? = null

    /**
     * mRevokeList is the committed history in order: it sets draw order and startTrack order, and
     * revoke searches it from the end. mUndoList holds revoked tracks and is cleared by every new
     * commit.
     */
    private val mRevokeList = ArrayList<DrawTrack>()
    private val mUndoList = ArrayList<DrawTrack>()


    //保存栏干的数据
    private val mUndoRailingList = arrayListOf<PointF>()

    //展示区域
    private val mShowRectF = RectF(0f, 0f, 1f, 1f)
    /**
     * Reused by onDraw so no Matrix is allocated per frame.
     */
    private val mMatrix = Matrix()

    /**
     * An untouched copy taken at touch-down in MOVE/ADJUST. Each move re-copies it, so offsets
     * stay absolute from the down point and do not add up. The index is the grabbed vertex, or -1
     * when none is grabbed.
     */
    private var mTempDrawRailingTrack: DrawRailingTrack? = null
    private var mTempDrawRailingTrackIndex = -1

    /**
     * In MOVE mode this is the untouched base copy of the dragged track. In ADJUST mode it is the
     * selected committed track itself.
     */
    private var mTempDrawSportsTrack: DrawSportsTrack? = null

    init {
        init(context)
    }

    /**
     * Runs at construction, when width is still 0, so getZoom returns 1 and the starting stroke
     * width is 0.5*100*1 = 50 px until mWidthFactor is set again.
     */
    private fun init(context: Context) {
        // 画笔初始化
        mPaint.isAntiAlias = true
        mPaint.color = mFreezeColor
        mPaint.style = Paint.Style.STROKE
        mPaint.strokeCap = Paint.Cap.ROUND
        mPaint.strokeJoin = Paint.Join.ROUND
        mPaint.strokeWidth = mWidthFactor * MAX_STROKE_WIDTH * getZoom()
    }

    /**
     * Rebuilds the committed list from stored infos using the current width and height, so the
     * result depends on the view having its size. Infos that yield null are dropped, and mUndoList
     * is left as it is.
     */
    fun initData(list: List<TrackInfo>) {
        mRevokeList.clear()
        list.forEach { info ->
            val drawTrack = info.getDrawTrack(width.toFloat(), height.toFloat())
            if (drawTrack != null) {
                mRevokeList.add(drawTrack)
            }
        }
        invalidate()
    }

    /**
     * Converts each committed track back to a stored info at the current size and skips tracks
     * that return null.
     */
    fun getTrackList(): List<TrackInfo> {
        val list = arrayListOf<TrackInfo>()
        mRevokeList.forEach {
            val info = it.getTrackInfo(width.toFloat(), height.toFloat())
            if (info != null) {
                list.add(info)
            }
        }
        return list
    }

    /** 设置模式 */
    fun setModel(mode: FlowMode) {
        // Clears the adjust highlight on the selected motion track and commits any open railing
        // polyline before the mode changes.
        mTempDrawSportsTrack?.onAdjust(false)
        mMode = mode
        endRailing()
        mIsEditable = mMode != FlowMode.DEFAULT
        mRevokeAndUndoLiveData.postValue(0)
        invalidate()
    }

    /** 设置操作模式 */
    fun setOperationMode(mode: OperationMode) {
        // Also closes the railing build so that a half-built polyline is committed before the
        // operation changes.
        mTempDrawSportsTrack?.onAdjust(false)
        endRailing()
        mOperationMode = if (mMode == FlowMode.RAILING || mMode == FlowMode.SPORTS) mode else OperationMode.ADD
        invalidate()
    }

    /** 栏杆绘制 */
    fun railingTrack() {
        // Toggles build mode. Turning it off first commits the polyline through endRailingTrack,
        // which needs mRailingTrack still true and so runs before the assignment.
        mRailingTrack = if (mRailingTrack) {
            endRailingTrack()
            false
        } else {
            true
        }
        if (mMode == FlowMode.RAILING) {
            mAnchorLiveData.postValue(mRailingTrack)
        }
    }

    /**
     * Acts only when a polyline is open; railingTrack then closes it.
     */
    fun endRailing() {
        if (mRailingTrack) {
            railingTrack()
        }
    }

    /** 撤回 */
    fun revoke() {
        // In build mode only the last vertex is removed, and it is kept in mUndoRailingList so
        // undo can append it again.
        if (mRailingTrack) {
            mDrawRailingTrack?.removeTrack()?.let {
                mUndoRailingList.add(it)
                postInvalidate()
            }
            mRevokeAndUndoLiveData.postValue(0)
        } else {
            // Otherwise the newest track of the current mode's group is taken. One group is
            // motion/fixed/erase/railing, used by every mode except FREEZE and THAW; the other is
            // freeze/thaw. Both groups share one list but have separate histories. For example,
            // with [motion A, freeze B] in SPORTS mode, A is removed and B stays.
            var removeBean: DrawTrack? = null
            if (mRevokeList.size > 0) {
                for (position in mRevokeList.size - 1 downTo 0) {
                    val bean = mRevokeList[position]
                    if (mMode == FlowMode.SPORTS || mMode == FlowMode.FIXED
                        || mMode == FlowMode.ERASE || mMode == FlowMode.DEFAULT
                        || mMode == FlowMode.RAILING
                    ) {
                        if (bean is DrawSportsTrack || bean is DrawFixedTrack
                            || bean is DrawEraseTrack || bean is DrawRailingTrack
                        ) {
                            removeBean = mRevokeList.removeAt(position)
                            break
                        }
                    } else if (mMode == FlowMode.FREEZE || mMode == FlowMode.THAW) {
                        if (bean is DrawFreezeTrack || bean is DrawThawTrack) {
                            removeBean = mRevokeList.removeAt(position)
                            break
                        }
                    }
                }
            }
            removeBean?.let {
                // Undoing an erase tells every remaining erasable track to drop the erasures
                // tagged with this erase track's id.
                if (it is DrawEraseTrack) {
                    if (mRevokeList.size > 0) {
                        mRevokeList.forEach { bean ->
                            if (bean is DrawFixedTrack) {
                                bean.cancelErase(it.mId)
                            } else if (bean is DrawSportsTrack) {
                                bean.cancelErase(it.mId)
                            } else if (bean is DrawRailingTrack) {
                                bean.cancelErase(it.mId)
                            }
                        }
                    }
                } else if (it is DrawSportsTrack) {
                    if (mRevokeList.size > 0) {
                        run start@{
                            mRevokeList.forEach { bean ->
                                if (bean is DrawSportsTrack) {
                                    bean.cancelMove(it.mId)?.let { moveId ->
                                        it.setMoveId(moveId)
                                        return@start
                                    }
                                }
                            }
                        }
                    }
                } else if (it is DrawFixedTrack) {
                    if (mRevokeList.size > 0) {
                        run start@{
                            mRevokeList.forEach { bean ->
                                if (bean is DrawFixedTrack) {
                                    bean.cancelMove(it.mId)?.let { moveId ->
                                        it.setMoveId(moveId)
                                        return@start
                                    }
                                }
                            }
                        }
                    }
                } else if (it is DrawRailingTrack) {
                    if (mRevokeList.size > 0) {
                        run start@{
                            mRevokeList.forEach { bean ->
                                if (bean is DrawRailingTrack) {
                                    bean.cancelMove(it.mId)?.let { moveId ->
                                        it.setMoveId(moveId)
                                        return@start
                                    }
                                }
                            }
                        }
                    }
                }
                // Code 1 is posted even when no track of the group was found.
                mUndoList.add(it)
                postInvalidate()
            }
            mRevokeAndUndoLiveData.postValue(1)
        }
    }

    /** 反撤回 */
    fun undo() {
        // In build mode the last removed vertex is popped and appended again with trackToPoint.
        if (mRailingTrack) {
            mDrawRailingTrack?.let {
                if (mUndoRailingList.size > 0) {
                    val point = mUndoRailingList.removeAt(mUndoRailingList.size - 1)
                    it.trackToPoint(point.x, point.y)
                    postInvalidate()
                }
            }
            mRevokeAndUndoLiveData.postValue(0)
        } else {
            // Mirrors revoke: the newest track of the current group is taken from the end of
            // mUndoList.
            var removeBean: DrawTrack? = null
            if (mUndoList.size > 0) {
                for (position in mUndoList.size - 1 downTo 0) {
                    val bean = mUndoList[position]
                    if (mMode == FlowMode.SPORTS || mMode == FlowMode.FIXED
                        || mMode == FlowMode.ERASE || mMode == FlowMode.DEFAULT
                        || mMode == FlowMode.RAILING
                    ) {
                        if (bean is DrawSportsTrack || bean is DrawFixedTrack
                            || bean is DrawEraseTrack || bean is DrawRailingTrack
                        ) {
                            removeBean = mUndoList.removeAt(position)
                            break
                        }
                    } else if (mMode == FlowMode.FREEZE || mMode == FlowMode.THAW) {
                        if (bean is DrawFreezeTrack || bean is DrawThawTrack) {
                            removeBean = mUndoList.removeAt(position)
                            break
                        }
                    }
                }
            }
            removeBean?.let {
                // Reapplies an erase: each track id the erase recorded is passed, with the erase
                // id, to recoverErase on every erasable track.
                if (it is DrawEraseTrack) {
                    val list = it.getEraseIdList()
                    if (list.size > 0 && mRevokeList.size > 0) {
                        list.forEach { id ->
                            for (bean in mRevokeList) {
                                if (bean is DrawFixedTrack) {
                                    bean.recoverErase(id, it.mId)
                                } else if (bean is DrawSportsTrack) {
                                    bean.recoverErase(id, it.mId)
                                } else if (bean is DrawRailingTrack) {
                                    bean.recoverErase(id, it.mId)
                                }
                            }
                        }
                    }
                } else if (it is DrawSportsTrack) {
                    // A moved copy gives its move id back to its original; any() stops at the
                    // first track that accepts it, and the id is cleared only when one did.
                    if (it.getMoveId() != null && mRevokeList.size > 0) {
                        if (mRevokeList.any { bean ->
                                bean is DrawSportsTrack && bean.recoverMoveId(
                                    it.getMoveId()!!, it.mId
                                )
                            }) {
                            it.setMoveId(null)
                        }
                    }
                } else if (it is DrawFixedTrack) {
                    if (it.getMoveId() != null && mRevokeList.size > 0) {
                        if (mRevokeList.any { bean ->
                                bean is DrawFixedTrack && bean.recoverMoveId(
                                    it.getMoveId()!!, it.mId
                                )
                            }) {
                            it.setMoveId(null)
                        }
                    }
                } else if (it is DrawRailingTrack) {
                    if (it.getMoveId() != null && mRevokeList.size > 0) {
                        if (mRevokeList.any { bean ->
                                bean is DrawRailingTrack && bean.recoverMoveId(
                                    it.getMoveId()!!, it.mId
                                )
                            }) {
                            it.setMoveId(null)
                        }
                    }
                }
                // Unlike addDrawFlow, this appends without clearing mUndoList, so further redo
                // steps stay available.
                mRevokeList.add(it)
                postInvalidate()
            }
            mRevokeAndUndoLiveData.postValue(2)
        }
    }

    /** 是否可发撤回 */
    fun isRevoke(): Boolean {
        if (mRailingTrack) {
            return (mDrawRailingTrack?.size() ?: 0) > 0
        } else {
            for (track in mRevokeList) {
                if (mMode == FlowMode.SPORTS || mMode == FlowMode.FIXED
                    || mMode == FlowMode.ERASE || mMode == FlowMode.DEFAULT
                    || mMode == FlowMode.RAILING
                ) {
                    if (track is DrawSportsTrack || track is DrawFixedTrack
                        || track is DrawEraseTrack || track is DrawRailingTrack
                    ) {
                        return true
                    }
                } else if (mMode == FlowMode.FREEZE || mMode == FlowMode.THAW) {
                    if (track is DrawFreezeTrack || track is DrawThawTrack) {
                        return true
                    }
                }
            }
            return false
        }
    }

    /** 是否可反撤回 */
    fun isUndo(): Boolean {
        if (mRailingTrack) {
            return mUndoRailingList.size > 0
        } else {
            for (track in mUndoList) {
                if (mMode == FlowMode.SPORTS || mMode == FlowMode.FIXED
                    || mMode == FlowMode.ERASE || mMode == FlowMode.DEFAULT
                    || mMode == FlowMode.RAILING
                ) {
                    if (track is DrawSportsTrack || track is DrawFixedTrack
                        || track is DrawEraseTrack || track is DrawRailingTrack
                    ) {
                        return true
                    }
                } else if (mMode == FlowMode.FREEZE || mMode == FlowMode.THAW) {
                    if (track is DrawFreezeTrack || track is DrawThawTrack) {
                        return true
                    }
                }
            }
            return false
        }
    }

    /**
     * The surface's long side is 640 px and the short side follows the view's aspect ratio. For a
     * 1080x1920 view: scale 0.5625, surface 360x640, drawScale = 360/1080 ≈ 0.333. For 1920x1080:
     * surface 640x360, drawScale = 640/1920.
     */
    fun startTrack(draft: ProjectDraft) {
        //计算
        val liquifyInfo = draft.filterLiquifyInfo
        var surfaceWidth: Int
        var surfaceHeight: Int
        val scale = width * 1F / height
        if (width > height) {
            surfaceWidth = MAX_BITMAP_VALUE
            surfaceHeight = (MAX_BITMAP_VALUE / scale).toInt()
        } else {
            surfaceWidth = (MAX_BITMAP_VALUE * scale).toInt()
            surfaceHeight = MAX_BITMAP_VALUE
        }
        val drawScale = surfaceWidth * 1.0f / width
        liquifyInfo.init(surfaceWidth, surfaceHeight)
        //创建Mask图
        val maskPath = FlowPathUtils.getLiquifyMaskPath(
            "mask_${draft.draft.id}_${CommonUtils.getRandomId()}.png"
        )
        // The mask is drawn at full view size on black and scaled down afterwards.
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.BLACK)
        // Non-fixed tracks draw into an offscreen layer, so their blending mixes only with each
        // other before the layer merges onto the black base.
        val saveLayerCount = canvas.saveLayer(
            0F, 0F, width.toFloat(), height.toFloat(), null,
            Canvas.ALL_SAVE_FLAG
        )
        // Fixed tracks are collected and drawn only after the layer is restored, so they land on
        // top of the merged result.
        val fixedList = arrayListOf<DrawTrack>()
        mRevokeList.forEach { bean ->
            if (bean is DrawFixedTrack) {
                fixedList.add(bean)
            } else if (bean is DrawRailingTrack) {
                // Railing tracks add their geometry to the liquify data through appendRailing and
                // are not drawn into the mask.
                bean.getRailing(drawScale)?.let {
                    liquifyInfo.liquify?.appendRailing(it)
                }
            } else {
                bean.drawMask(canvas)
            }
            // Every committed track, whatever its type, also writes its own liquify data at
            // drawScale when liquify exists.
            liquifyInfo.liquify?.let {
                bean.startTrack(it, drawScale)
            }
        }
        canvas.restoreToCount(saveLayerCount)
        fixedList.forEach {
            (it as DrawFixedTrack).drawMask(canvas)
        }
        // Both the scaled bitmap and the full-size bitmap are recycled once the file is written.
        val scaledBitmap = FlowUtils.scaleBitmap(bitmap, surfaceWidth, surfaceHeight)
        BitmapUtils.saveBitmapToFile(scaledBitmap, true, 90, maskPath)
        scaledBitmap.recycle()
        bitmap.recycle()

        //删除掉存在的Mask图
        liquifyInfo.liquify?.maskImagePath?.let {
            FileUtils.deleteAll(it)
        }
        liquifyInfo.liquify?.maskImagePath = maskPath
    }

    /** 展示区域 */
    fun setShowRectF(rectF: RectF) {
        // Normalized visible region; the default (0,0,1,1) shows the whole view. Both onDraw and
        // conversion read it.
        mShowRectF.set(rectF)
        invalidate()
    }

    /** 设置清空数据 */
    fun onEmpty() {
        // Clearing is recorded as one erase track: every erasable track is erased under this id
        // with the whole-track flag, the hits are recorded, and the erase is committed, so revoke
        // brings everything back. Freeze/thaw tracks are left alone, and the erase is committed
        // even if nothing was hit.
        val bean = DrawEraseTrack()
        mRevokeList.forEach { drawTrack ->
            if (drawTrack is DrawFixedTrack) {
                if (drawTrack.setErase(bean.mId, 0F, 0F, true)) {
                    bean.addEraseId(drawTrack.mId)
                }
            } else if (drawTrack is DrawSportsTrack) {
                if (drawTrack.setErase(bean.mId, 0F, 0F, true)) {
                    bean.addEraseId(drawTrack.mId)
                }
            } else if (drawTrack is DrawRailingTrack) {
                if (drawTrack.setErase(bean.mId, 0F, 0F, true)) {
                    bean.addEraseId(drawTrack.mId)
                }
            }
        }
        addDrawFlow(bean)
        invalidate()
    }

    /** 计算实际大小和目标大小的缩放 */
    private fun getZoom(): Float {
        // The longer side divided by 640; for example a 1280-wide landscape view gives 2.0. It
        // returns 1 before layout, when the size is still 0.
        return if (width > 0 && height > 0) {
            val drawSize = if (width > height) width else height
            return drawSize * 1.000F / MAX_BITMAP_VALUE
        } else 1F
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The size preview dot sits at the view center in raw view coordinates. In any mode but
        // SPORTS it replaces the whole frame.
        if (mIsShowFactor) {
            canvas.drawPoint(width / 2F, height / 2F, mPaint)
            if (mMode != FlowMode.SPORTS) {
                return
            }
        }
        val save = canvas.save()
        // Translate, then scale about the rect center. For rect (0,0,0.5,0.5) on a 1000x1000 view,
        // the point (500,500) moves to (250,250) and (0,0) maps to (0,0), so the full content is
        // shrunk into the rect.
        mMatrix.reset()
        mMatrix.postTranslate(
            mShowRectF.centerX() * width - width / 2F, mShowRectF.centerY() * height - height / 2F
        )
        mMatrix.postScale(
            mShowRectF.width(), mShowRectF.height(),
            mShowRectF.centerX() * width, mShowRectF.centerY() * height
        )
        canvas.setMatrix(mMatrix)
        if (mMode == FlowMode.FREEZE || mMode == FlowMode.THAW) {
            // The tint bitmap is created once and made again only if it was recycled.
            if (mBitmap == null || mBitmap!!.isRecycled)
                mBitmap = getBitmap()
            if (mBitmap != null) {
                // A fresh mask is made each frame from every committed track except fixed, motion
                // and railing, plus the pending freeze or thaw stroke. The tint is then drawn, and
                // the mask is applied with DST_IN.
                val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8)
                mBitmapCanvas.setBitmap(bitmap)
                mRevokeList.forEach { drawTrack ->
                    if (drawTrack !is DrawFixedTrack && drawTrack !is DrawSportsTrack
                        && drawTrack !is DrawRailingTrack
                    ) {
                        drawTrack.draw(mBitmapCanvas)
                    }
                }
                if (mMode == FlowMode.FREEZE) {
                    mDrawFreezeBean?.draw(mBitmapCanvas)
                } else {
                    mDrawThawBean?.draw(mBitmapCanvas)
                }
                canvas.drawBitmap(mBitmap!!, 0F, 0F, mPaint)
                mPaint.xfermode = mXfermode
                canvas.drawBitmap(bitmap, 0F, 0F, mPaint)
                mPaint.xfermode = null
                bitmap.recycle()
            } else {
                mRevokeList.forEach { drawTrack ->
                    if (drawTrack !is DrawFixedTrack && drawTrack !is DrawSportsTrack
                        && drawTrack !is DrawRailingTrack
                    ) {
                        drawTrack.draw(canvas)
                    }
                }
                if (mMode == FlowMode.FREEZE) {
                    mDrawFreezeBean?.draw(canvas)
                } else {
                    mDrawThawBean?.draw(canvas)
                }
            }
        } else {
            // In the other modes every committed track except freeze/thaw is drawn, then only the
            // pending track of SPORTS, FIXED or RAILING; a pending erase is not drawn.
            mRevokeList.forEach { drawTrack ->
                if (drawTrack !is DrawFreezeTrack && drawTrack !is DrawThawTrack) {
                    drawTrack.draw(canvas)
                }
            }
            when (mMode) {
                FlowMode.SPORTS -> {
                    mDrawSportsBean?.draw(canvas)
                }

                FlowMode.FIXED -> {
                    mDrawFixedBean?.draw(canvas)
                }

                FlowMode.RAILING -> {
                    mDrawRailingTrack?.draw(canvas)
                }

                else -> {}
            }
        }
        canvas.restoreToCount(save)
    }

    /** 获取(冰冻和解冻的)bitmap */
    private fun getBitmap(): Bitmap {
        // A full-view ARGB bitmap filled with the freeze tint.
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas()
        canvas.setBitmap(bitmap)
        canvas.drawColor(mFreezeColor)
        return bitmap
    }

    /** 触屏事件 */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Returning false while not editable leaves the gesture to other views.
        if (!mIsEditable) return false
        // mMoveX/mMoveY are refreshed for every action, DOWN included, before dispatch, and the
        // handlers read them as the current point. Only the plain DOWN, MOVE, UP and CANCEL codes
        // of event.action match a branch.
        val pointF = conversion(PointF(event.x, event.y))
        mMoveX = pointF.x
        mMoveY = pointF.y
        when (mMode) {
            FlowMode.SPORTS -> {
                touchSports(event)
            }

            FlowMode.FIXED -> {
                touchFixed(event)
            }

            FlowMode.ERASE -> {
                touchRough(event)
            }

            FlowMode.FREEZE -> {
                touchFreeze(event)
            }

            FlowMode.THAW -> {
                touchThaw(event)
            }

            FlowMode.RAILING -> {
                touchRailing(event)
            }

            else -> {}
        }
        if (FlowMode.FREEZE == mMode || FlowMode.THAW == mMode
            || FlowMode.RAILING == mMode && mOperationMode == OperationMode.ADJUST
        ) {
            if (mListener != null) {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        // The listener gets the converted point divided by the view size; for
                        // example x = 540 on a width of 1080 becomes 0.5.
                        mListener!!.onTouchDown(mMoveX / width, mMoveY / height)
                    }

                    MotionEvent.ACTION_MOVE -> {
                        mListener!!.onTouchMove(mMoveX / width, mMoveY / height)
                    }

                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        mListener!!.onTouchUp()
                    }
                }
            }
        }
        return true
    }

    private val mTouchMatrix = Matrix()
    /**
     * Inverse of the onDraw matrix: it scales by the reciprocal about the same center, then undoes
     * the translation. For rect (0,0,0.5,0.5) on 1000x1000, the touch (250,250) maps back to
     * (500,500). It changes and returns the same PointF.
     */
    private fun conversion(pointF: PointF): PointF {
        mTouchMatrix.reset()
        mTouchMatrix.postScale(
            1 / mShowRectF.width(), 1 / mShowRectF.height(),
            mShowRectF.centerX() * width, mShowRectF.centerY() * height
        )
        mTouchMatrix.postTranslate(
            width / 2F - mShowRectF.centerX() * width, height / 2F - mShowRectF.centerY() * height
        )
        val fArr = floatArrayOf(pointF.x, pointF.y)
        mTouchMatrix.mapPoints(fArr)
        pointF.set(fArr[0], fArr[1])
        return pointF
    }

    /** 结束栏杆绘制 */
    private fun endRailingTrack() {
        // A polyline is committed only if it has at least two vertices. The pending polyline and
        // its vertex redo list are cleared either way.
        if (mRailingTrack) {
            mDrawRailingTrack?.let {
                if (it.size() > 1) {
                    addDrawFlow(it)
                }
            }
        }
        postInvalidate()
        mDrawRailingTrack = null
        mUndoRailingList.clear()
    }

    /**
     * A new commit makes the redo history invalid, so mUndoList is emptied first.
     */
    private fun addDrawFlow(bean: DrawTrack) {
        mUndoList.clear()
        mRevokeList.add(bean)
        mRevokeAndUndoLiveData.postValue(3)
    }

    private fun touchSports(event: MotionEvent) {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // A tap starts a new motion track at the down point with the current scope factor.
                if (mOperationMode == OperationMode.ADD) {
                    val pointF = conversion(PointF(event.x, event.y))
                    mDownX = pointF.x
                    mDownY = pointF.y
                    mIsValidRange = false
                    mDrawSportsBean = DrawSportsTrack()
                    mDrawSportsBean?.mRadiusScope = mScopeFactor
                    mDrawSportsBean?.trackToPoint(mDownX, mDownY)
                } else if (mOperationMode == OperationMode.MOVE) {
                    val pointF = conversion(PointF(event.x, event.y))
                    mDownX = pointF.x
                    mDownY = pointF.y
                    mTempDrawSportsTrack = null
                    mDrawSportsBean = null
                    for (index in mRevokeList.indices) {
                        val bean = mRevokeList[index]
                        if (bean is DrawSportsTrack) {
                            if (bean.isPointIsInPath(mDownX, mDownY)) {
                                mIsValidRange = false
                                val newBean = bean.copy()
                                bean.setMoveId(newBean.mId)
                                mTempDrawSportsTrack = newBean
                                mDrawSportsBean = newBean?.copy()
                                break
                            }
                        }
                    }
                }
            }

            MotionEvent.ACTION_MOVE -> {
                if (mOperationMode == OperationMode.ADD) {
                    mDrawSportsBean?.trackToPoint(mMoveX, mMoveY)
                    if (!mIsValidRange) {
                        // The gesture counts once the finger leaves a 3 dp box on either axis, not
                        // a circle. With a density of 3 that is more than 9 px in x or y.
                        if (abs(mMoveX - mDownX) > mValidRange || abs(mMoveY - mDownY) > mValidRange) {
                            //当前点与触碰点距离大于预留值，就有效
                            mIsValidRange = true
                        }
                    }
                } else if (mOperationMode == OperationMode.MOVE) {
                    if (mDrawSportsBean != null) {
                        if (!mIsValidRange) {
                            if (abs(mMoveX - mDownX) > mValidRange || abs(mMoveY - mDownY) > mValidRange) {
                                //当前点与触碰点距离大于预留值，就有效
                                mIsValidRange = true
                            }
                        }
                        // Re-copying from the base keeps the offset absolute. For example, down at
                        // (100,100) and now at (130,90) gives movePoint(30,-10) on a fresh copy.
                        mDrawSportsBean = mTempDrawSportsTrack?.copy()
                        mDrawSportsBean?.movePoint(mMoveX - mDownX, mMoveY - mDownY)
                    }
                }
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (mOperationMode == OperationMode.ADD) {
                    // Strokes that never left the threshold box are discarded, so a tap adds no
                    // track.
                    if (mIsValidRange) {
                        mDrawSportsBean?.let {
                            addDrawFlow(it)
                        }
                    }
                    mDrawSportsBean = null
                } else if (mOperationMode == OperationMode.MOVE) {
                    if (mDrawSportsBean != null) {
                        // The shown copy takes the base's id so that it matches the marker set on
                        // the original.
                        mDrawSportsBean!!.mId = mTempDrawSportsTrack?.mId ?: "0"
                        addDrawFlow(mDrawSportsBean!!)
                        // A drag that stayed inside the threshold is committed and revoked at
                        // once. Revoke takes this newest group track and restores the original's
                        // move state, and the entry is then dropped from mUndoList so redo cannot
                        // bring it back.
                        if (!mIsValidRange) {
                            revoke()
                            mUndoList.removeAt(mUndoList.size - 1)
                            mRevokeAndUndoLiveData.postValue(0)
                        }
                        mTempDrawSportsTrack = null
                        mDrawSportsBean = null
                    }
                } else if (mOperationMode == OperationMode.ADJUST) {
                    // ADJUST acts on lift: the old selection is cleared, and the first motion
                    // track under the finger is selected. Its scope goes into mScopeFactor, whose
                    // setter writes the same value back and resizes the preview.
                    mTempDrawSportsTrack?.onAdjust(false)
                    mTempDrawSportsTrack = null
                    val pointF = conversion(PointF(event.x, event.y))
                    mDownX = pointF.x
                    mDownY = pointF.y
                    run start@{
                        mRevokeList.forEach { bean ->
                            if (bean is DrawSportsTrack) {
                                if (bean.isPointIsInPath(mDownX, mDownY)) {
                                    mTempDrawSportsTrack = bean
                                    mTempDrawSportsTrack?.onAdjust(true)
                                    mScopeFactor = bean.mRadiusScope
                                    return@start
                                }
                            }
                        }
                    }
                    mListener?.onTouchUp()
                }
            }
        }
        invalidate()
    }

    private fun touchRailing(event: MotionEvent) {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                if (mOperationMode == OperationMode.ADD) {
                    val pointF = conversion(PointF(event.x, event.y))
                    mDownX = pointF.x
                    mDownY = pointF.y
                    // The first ADD tap opens build mode, which also posts the anchor state, and
                    // starts an empty polyline. Build mode stays open across taps until something
                    // calls railingTrack or endRailing.
                    if (!mRailingTrack) {
                        railingTrack()
                    }
                    if (mDrawRailingTrack == null && mRailingTrack) {
                        mDrawRailingTrack = DrawRailingTrack()
                    }
                } else if (mOperationMode == OperationMode.MOVE) {
                    // Grabbing a whole polyline works like a motion-track move: first hit in list
                    // order, original marked, base copy plus shown copy.
                    val pointF = conversion(PointF(event.x, event.y))
                    mDownX = pointF.x
                    mDownY = pointF.y
                    mTempDrawRailingTrack = null
                    mDrawRailingTrack = null
                    for (index in mRevokeList.indices) {
                        val bean = mRevokeList[index]
                        if (bean is DrawRailingTrack) {
                            if (bean.isPointIsInPath(mDownX, mDownY)) {
                                mIsValidRange = false
                                val newBean = bean.copy()
                                bean.setMoveId(newBean.mId)
                                mTempDrawRailingTrack = newBean
                                mDrawRailingTrack = newBean?.copy()
                                break
                            }
                        }
                    }
                } else if (mOperationMode == OperationMode.ADJUST) {
                    // ADJUST grabs a single vertex: isInPoint returns its index or -1. The index
                    // is overwritten for each railing track checked, so it stays -1 when none is
                    // hit.
                    val pointF = conversion(PointF(event.x, event.y))
                    mDownX = pointF.x
                    mDownY = pointF.y
                    mTempDrawRailingTrack = null
                    mDrawRailingTrack = null
                    mTempDrawRailingTrackIndex = -1
                    run start@{
                        mRevokeList.forEach { bean ->
                            if (bean is DrawRailingTrack) {
                                mTempDrawRailingTrackIndex = bean.isInPoint(mDownX, mDownY)
                                if (mTempDrawRailingTrackIndex > -1) {
                                    val newBean = bean.copy()
                                    bean.setMoveId(newBean.mId)
                                    mTempDrawRailingTrack = newBean
                                    mDrawRailingTrack = newBean?.copy()
                                    return@start
                                }
                            }
                        }
                    }
                }
            }

            MotionEvent.ACTION_MOVE -> {
                if (mOperationMode == OperationMode.MOVE) {
                    if (mDrawRailingTrack != null) {
                        if (!mIsValidRange) {
                            if (abs(mMoveX - mDownX) > mValidRange || abs(mMoveY - mDownY) > mValidRange) {
                                //当前点与触碰点距离大于预留值，就有效
                                mIsValidRange = true
                            }
                        }
                        mDrawRailingTrack = mTempDrawRailingTrack?.copy()
                        mDrawRailingTrack?.movePoint(mMoveX - mDownX, mMoveY - mDownY)
                    }
                } else if (mOperationMode == OperationMode.ADJUST) {
                    if (mDrawRailingTrack != null) {
                        if (!mIsValidRange) {
                            if (abs(mMoveX - mDownX) > mValidRange || abs(mMoveY - mDownY) > mValidRange) {
                                //当前点与触碰点距离大于预留值，就有效
                                mIsValidRange = true
                            }
                        }
                        mDrawRailingTrack = mTempDrawRailingTrack?.copy()
                        // Here the offset is not relative: the grabbed vertex is placed at the
                        // absolute current point.
                        mDrawRailingTrack?.movePoint(
                            mMoveX, mMoveY, mTempDrawRailingTrackIndex
                        )
                        invalidate()
                    }
                }
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (mOperationMode == OperationMode.ADD) {
                    mDrawRailingTrack?.let {
                        // Vertices are added on lift at the lift position, and each new vertex
                        // clears the vertex redo list.
                        it.trackToPoint(mMoveX, mMoveY)
                        mUndoRailingList.clear()
                        mRevokeAndUndoLiveData.postValue(0)
                    }
                } else if (mOperationMode == OperationMode.MOVE) {
                    if (mDrawRailingTrack != null) {
                        mDrawRailingTrack!!.mId = mTempDrawRailingTrack?.mId ?: "0"
                        addDrawFlow(mDrawRailingTrack!!)
                        if (!mIsValidRange) {
                            revoke()
                            mUndoList.removeAt(mUndoList.size - 1)
                            mRevokeAndUndoLiveData.postValue(0)
                        }
                        mTempDrawRailingTrack = null
                        mDrawRailingTrack = null
                    }
                } else if (mOperationMode == OperationMode.ADJUST) {
                    if (mDrawRailingTrack != null) {
                        // Commits the reshaped polyline, or, if the drag stayed inside the
                        // threshold, commits and revokes it the same way as a move.
                        mDrawRailingTrack!!.mId = mTempDrawRailingTrack?.mId ?: "0"
                        addDrawFlow(mDrawRailingTrack!!)
                        if (!mIsValidRange) {
                            revoke()
                            mUndoList.removeAt(mUndoList.size - 1)
                            mRevokeAndUndoLiveData.postValue(0)
                        }
                        mTempDrawRailingTrack = null
                        mDrawRailingTrack = null
                        invalidate()
                    }
                }
            }
        }
        // 调节模式只在有选中的栏杆时刷新
        if (mOperationMode != OperationMode.ADJUST) {
            invalidate()
        }
    }

    private fun touchFixed(event: MotionEvent) {
        // The pending point follows the finger and is committed on lift with no threshold, so a
        // tap alone adds a fixed point.
        if (mOperationMode == OperationMode.ADD) {
            mDrawFixedBean?.mPoint?.set(mMoveX, mMoveY)
            if (event.action == MotionEvent.ACTION_DOWN) {
                val pointF = conversion(PointF(event.x, event.y))
                mDownX = pointF.x
                mDownY = pointF.y
                mDrawFixedBean = DrawFixedTrack()
                mDrawFixedBean!!.mPoint.set(mMoveX, mMoveY)
            } else if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
                mDrawFixedBean?.let {
                    addDrawFlow(it)
                }
                mDrawFixedBean = null
            }
            invalidate()
        } else if (mOperationMode == OperationMode.MOVE) {
            if (event.action == MotionEvent.ACTION_DOWN) {
                val pointF = conversion(PointF(event.x, event.y))
                mDownX = pointF.x
                mDownY = pointF.y
                // A fresh fixed point is made at the touch position first. If an existing point is
                // hit, a copy of it replaces the fresh one and the original is marked; otherwise
                // the fresh point is committed on lift.
                mDrawFixedBean = DrawFixedTrack()
                mDrawFixedBean!!.mPoint.set(mMoveX, mMoveY)
                for (index in mRevokeList.indices) {
                    val bean = mRevokeList[index]
                    if (bean is DrawFixedTrack) {
                        if (bean.isInPoint(mDownX, mDownY)) {
                            val newBean = bean.copy()
                            bean.setMoveId(newBean.mId)
                            mDrawFixedBean = newBean
                            break
                        }
                    }
                }
            } else {
                if (mDrawFixedBean != null) {
                    mDrawFixedBean!!.mPoint?.set(mMoveX, mMoveY)
                    if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
                        addDrawFlow(mDrawFixedBean!!)
                        mDrawFixedBean = null
                    }
                    invalidate()
                }
            }
        }
    }

    private fun touchRough(event: MotionEvent) {
        // Each erase gesture gets a new erase track whose id tags every erasure made during it.
        if (event.action == MotionEvent.ACTION_DOWN) {
            val pointF = conversion(PointF(event.x, event.y))
            mDownX = pointF.x
            mDownY = pointF.y
            mIsValidRange = false
            mDrawEraseBean = DrawEraseTrack()
        }
        // At each down and move point, every fixed, motion and railing track is tested. A hit
        // records that track's id on the erase track and makes the gesture count.
        if (event.action == MotionEvent.ACTION_DOWN || event.action == MotionEvent.ACTION_MOVE) {
            mRevokeList.forEach { bean ->
                if (bean is DrawFixedTrack) {
                    if (bean.setErase(mDrawEraseBean?.mId, mMoveX, mMoveY)) {
                        mDrawEraseBean?.addEraseId(bean.mId)
                        if (!mIsValidRange) {
                            mIsValidRange = true
                        }
                    }
                } else if (bean is DrawSportsTrack) {
                    if (bean.setErase(mDrawEraseBean?.mId, mMoveX, mMoveY)) {
                        mDrawEraseBean?.addEraseId(bean.mId)
                        if (!mIsValidRange) {
                            mIsValidRange = true
                        }
                    }
                } else if (bean is DrawRailingTrack) {
                    if (bean.setErase(mDrawEraseBean?.mId, mMoveX, mMoveY)) {
                        mDrawEraseBean?.addEraseId(bean.mId)
                        if (!mIsValidRange) {
                            mIsValidRange = true
                        }
                    }
                }
            }
        } else if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
            // An erase that hit nothing is discarded instead of committed.
            if (mIsValidRange) {
                mDrawEraseBean?.let {
                    addDrawFlow(it)
                }
            }
            mDrawEraseBean = null
        }
        invalidate()
    }

    private fun touchFreeze(event: MotionEvent) {
        if (event.action == MotionEvent.ACTION_DOWN) {
            val pointF = conversion(PointF(event.x, event.y))
            mDownX = pointF.x
            mDownY = pointF.y
            mIsValidRange = false
            mDrawFreezeBean = DrawFreezeTrack()
            mDrawFreezeBean!!.startPoint(mDownX, mDownY)
            // Stroke width is fixed at touch-down from the current factor and zoom, so later
            // changes to mWidthFactor do not affect this stroke.
            mDrawFreezeBean!!.mStrokeWidth = mWidthFactor * MAX_STROKE_WIDTH * getZoom()
        } else if (event.action == MotionEvent.ACTION_MOVE) {
            mDrawFreezeBean?.trackToPoint(mMoveX, mMoveY)
            if (!mIsValidRange) {
                if (abs(mMoveX - mDownX) > mValidRange || abs(mMoveY - mDownY) > mValidRange) {
                    //当前点与触碰点距离大于预留值，就有效
                    mIsValidRange = true
                }
            }
        } else if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
            // Freeze strokes are committed only after leaving the threshold box.
            if (mIsValidRange) {
                mDrawFreezeBean?.let {
                    addDrawFlow(it)
                }
            }
            mDrawFreezeBean = null
        }
        invalidate()
    }

    private fun touchThaw(event: MotionEvent) {
        if (event.action == MotionEvent.ACTION_DOWN) {
            val pointF = conversion(PointF(event.x, event.y))
            mDownX = pointF.x
            mDownY = pointF.y
            mIsValidRange = false
            mDrawThawBean = DrawThawTrack()
            mDrawThawBean!!.startPoint(mDownX, mDownY)
            // Thaw strokes work like freeze strokes: the width is fixed at down, points are added
            // on move, and the stroke is committed on lift only after it leaves the threshold box.
            mDrawThawBean!!.mStrokeWidth = mWidthFactor * MAX_STROKE_WIDTH * getZoom()
        } else if (event.action == MotionEvent.ACTION_MOVE) {
            mDrawThawBean?.trackToPoint(mMoveX, mMoveY)
            if (!mIsValidRange) {
                if (abs(mMoveX - mDownX) > mValidRange || abs(mMoveY - mDownY) > mValidRange) {
                    //当前点与触碰点距离大于预留值，就有效
                    mIsValidRange = true
                }
            }
        } else if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
            if (mIsValidRange) {
                mDrawThawBean?.let {
                    addDrawFlow(it)
                }
            }
            mDrawThawBean = null
        }
        invalidate()
    }
}
