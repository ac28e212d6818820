/*
 * Holds one fixed point on the layer that can be marked as being erased or moved by an id. While
 * either mark is set, the point is left out of drawing, hit tests and export. recoverErase and
 * recoverMoveId restore a mark only when the given id equals this track's mId. cancelErase and
 * cancelMove clear a mark only when the given id equals the stored one.
 */
package com.dalrivio.veflow.widget.flowpath

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF

import com.dalrivio.veflow.bean.info.TrackInfo
import kotlin.math.abs

/**
 * 功能描述： 在图层上面绘制轨迹---固定点记录
 */
class DrawFixedTrack : DrawTrack() {

    //绘制画笔
    private val mPaint = Paint()

    //保存绘制点
    val mPoint = PointF()

    //保存去除绘制中的本地添加框id
    private var mEraseId: String? = null

    //保存移动中的本地添加框id
    private var mMoveId: String? = null

    init {
        mPaint.isAntiAlias = true
        mPaint.style = Paint.Style.FILL
    }

    fun setErase(id: String?, x: Float, y: Float, obliged: Boolean = false): Boolean {
        if (isNotInvalid()) {
            return false
        }
        if (id != null && mEraseId == null) {
            // A hit means within 30 px on each axis, which tests a square rather than a circle: a
            // point at (100,100) is hit at (125,90) but not at (131,100). obliged skips the test.
            if (obliged || (abs(mPoint.x - x) < 30f && abs(mPoint.y - y) < 30f)) {
                this.mEraseId = id
                return true
            }
        }
        return false
    }

    fun recoverErase(id: String, eraseId: String) {
        if (this.mId == id) {
            this.mEraseId = eraseId
        }
    }

    fun cancelErase(id: String) {
        if (id == mEraseId) {
            mEraseId = null
        }
    }

    fun isInPoint(x: Float, y: Float) =
            !isNotInvalid() && abs(mPoint.x - x) < 30f && abs(mPoint.y - y) < 30f

    fun getMoveId() = mMoveId

    fun setMoveId(id: String?) {
        mMoveId = id
    }

    fun recoverMoveId(id: String, moveId: String): Boolean {
        if (this.mId == id) {
            this.mMoveId = moveId
            return true
        }
        return false
    }

    fun cancelMove(id: String): String? {
        if (id == mMoveId) {
            mMoveId = null
            return mId
        }
        return null
    }

    /**
     * Only the point and the erase id are copied; mMoveId is left null.
     */
    fun copy(): DrawFixedTrack {
        val track = DrawFixedTrack()
        track.mPoint.set(mPoint.x, mPoint.y)
        track.mEraseId = mEraseId
        return track
    }

    override fun getTrackInfo(w: Float, h: Float): TrackInfo? {
        if (isNotInvalid()) {
            return null
        }
        val bean = TrackInfo()
        bean.type = FlowPathView.FlowMode.FIXED
        // The point is stored as fractions of the view size, so (540,960) in a 1080x1920 view
        // becomes (0.5,0.5).
        bean.pointFList.add(PointF(mPoint.x / w, mPoint.y / h))
        return bean
    }

    override fun draw(canvas: Canvas) {
        if (isNotInvalid()) {
            return
        }
        mPaint.color = Color.parseColor("#fe2c55")
        canvas.drawCircle(mPoint.x, mPoint.y, 10f, mPaint)
    }

    override fun drawMask(canvas: Canvas) {
        if (isNotInvalid()) {
            return
        }
        mPaint.color = Color.WHITE
        canvas.drawCircle(mPoint.x, mPoint.y, 10f, mPaint)
    }

    private fun isNotInvalid() = mEraseId != null || mMoveId != null

}
