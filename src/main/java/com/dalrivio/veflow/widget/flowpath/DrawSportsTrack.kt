/*
 * Stores a dragged path as a list of points and matching Path, draws it as a dashed line with a
 * filled start dot and an arrowhead at the end, and feeds the same points to a Liquify effect.
 * mAngle, derived from the last two kept points, sets the arrowhead's direction. mEraseId and
 * mMoveId mark the track as erased or being moved; while either is set, drawing, TrackInfo export
 * and startTrack are all skipped. A first point must be added with trackToPoint before draw,
 * movePoint or startTrack, since these read index 0.
 */
package com.dalrivio.veflow.widget.flowpath

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Region
import androidx.core.content.ContextCompat
import com.alvaza.models.VisualFilterConfig
import com.dalrivio.veflow.R
import com.dalrivio.veflow.bean.info.TrackInfo
import com.dalrivio.veflow.entry.FlowSdkInit

class DrawSportsTrack : DrawTrack() {
    private val mPaint: Paint = Paint()
    private val mPaintArrow = Paint()
    private val mPaintPoint: Paint = Paint()
    private val mMatrix: Matrix = Matrix()
    private var mAngle = 0
    private val radius = 5f
    private val mPath: Path = Path()
    private val mPointFList: ArrayList<PointF> = ArrayList()
    private var mEraseId: String? = null
    private var mMoveId: String? = null
    var mRadiusScope = 0.32f
    /**
     * Drops a point within 5 px of the last one on both axes, e.g. (102, 203) after (100, 200).
     * Otherwise it appends with lineTo and sets mAngle from the new point back to the previous
     * one. The very first point only does moveTo.
     */
    fun trackToPoint(x: Float, y: Float) {
        if (mPointFList.size > 0) {
            val last = mPointFList[mPointFList.size - 1]
            if (Math.abs(x - last.x) <= 5 && Math.abs(y - last.y) <= 5) {
                return
            }
            val last1 = mPointFList[mPointFList.size - 1]
            mPointFList.add(PointF(x, y))
            mPath.lineTo(x, y)
            if (Math.abs(x - last1.x) > 5 || Math.abs(y - last1.y) > 5) {
                val point1 = PointF(x, y)
                mAngle = getDeg(point1, last1)
            }
        } else {
            mPointFList.add(PointF(x, y))
            mPath.moveTo(x, y)
        }
    }

    /**
     * 是否能够擦除
     */
    fun setErase(id: String?, x: Float, y: Float, obliged: Boolean = false): Boolean {
        if (isNotInvalid()) return false

        if (id != null && mEraseId == null) {
            if (obliged || pointIsInPath(x, y)) {
                mEraseId = id
                return true
            }
        }
        return false
    }

    /**
     * 恢复删除
     */
    fun recoverErase(id: String, eraseId: String) {
        if (mId == id) {
            mEraseId = eraseId
        }
    }

    fun cancelErase(id: String) {
        if (id == mEraseId) {
            mEraseId = null
        }
    }

    /**
     * 点击位置是否在区域内
     */
    fun isPointIsInPath(x: Float, y: Float): Boolean {
        if (isNotInvalid()) return false
        return pointIsInPath(x, y)
    }

    fun setMoveId(id: String?) {
        mMoveId = id
    }

    fun recoverMoveId(id: String, moveId: String): Boolean {
        if (mId == id) {
            mMoveId = moveId
            return true
        }
        return false
    }

    fun getMoveId(): String? {
        return mMoveId
    }

    /**
     * Returns this track's mId only when the given id held the move, so the caller learns which
     * track was released.
     */
    fun cancelMove(id: String): String? {
        if (id == mMoveId) {
            mMoveId = null
            return mId
        }
        return null
    }

    /**
     * Shifts every stored point in place by the offset (x, y) and rebuilds mPath from them. An
     * empty list throws at index 0.
     */
    fun movePoint(x: Float, y: Float) {
        mPath.reset()
        var point = mPointFList[0]
        point.set(point.x + x, point.y + y)
        mPath.moveTo(point.x, point.y)
        for (index in 1 until mPointFList.size) {
            point = mPointFList[index]
            point.set(point.x + x, point.y + y)
            mPath.lineTo(point.x, point.y)
        }
    }

    /**
     * Replays the points through trackToPoint, so the kept points pass the 5 px filter unchanged
     * and the path is rebuilt. The copy keeps its own fresh mId from DrawTrack rather than this
     * one.
     */
    fun copy(): DrawSportsTrack {
        val track = DrawSportsTrack()
        for (pointF in mPointFList) {
            track.trackToPoint(pointF.x, pointF.y)
        }
        track.mAngle = mAngle
        track.mRadiusScope = mRadiusScope
        track.mEraseId = mEraseId
        track.mMoveId = mMoveId
        return track
    }

    /**
     * Adjust mode tints the line and arrow with the flow_main color; otherwise both return to
     * white.
     */
    fun onAdjust(adjust: Boolean) {
        if (adjust) {
            val appColor = ContextCompat.getColor(FlowSdkInit.context, R.color.flow_main)
            mPaint.color = appColor
            mPaintArrow.color = appColor
        } else {
            mPaint.color = Color.WHITE
            mPaintArrow.color = Color.WHITE
        }
    }

    private fun isNotInvalid(): Boolean {
        return mEraseId != null || mMoveId != null
    }

    /**
     * 内部计算
     */
    private fun pointIsInPath(pointX: Float, pointY: Float): Boolean {
        // A hit is any stored point within 20 px on both axes, e.g. a tap at (115, 90) hits the
        // point (100, 100).
        if (mPointFList.size > 0) {
            for (pointF in mPointFList) {
                if (Math.abs(pointF.x - pointX) < 20 && Math.abs(pointF.y - pointY) < 20) {
                    return true
                }
            }
            return false
        }
        val rectF = RectF()
        mPath.computeBounds(rectF, true)
        val region = Region()
        region.setPath(mPath, Region(Rect(rectF.left.toInt(), rectF.top.toInt(), rectF.right.toInt(), rectF.bottom.toInt())))
        return region.contains(pointX.toInt(), pointY.toInt())
    }

    /**
     * Returns degrees from point1 toward point2, in the range -180 to 180. With last (0,0) and new
     * (10,0), as trackToPoint passes them, atan2(0, -10) gives 180, pointing back along the
     * stroke.
     */
    private fun getDeg(point1: PointF, point2: PointF): Int {
        return (Math.atan2((point2.y - point1.y).toDouble(), (point2.x - point1.x).toDouble()) * 180.0 / Math.PI).toInt()
    }

    init {
        val appColor = ContextCompat.getColor(FlowSdkInit.context, R.color.flow_main)
        mPaint.apply {
            isAntiAlias = true
            color = Color.WHITE
            style = Paint.Style.STROKE
            // Dashes of 15 px on and 10 px off.
            pathEffect = DashPathEffect(floatArrayOf(15f, 10f), 0f)
            strokeWidth = radius
            strokeCap = Paint.Cap.ROUND
            strokeJoin = Paint.Join.ROUND
            setShadowLayer(3f, 0f, 0f, appColor)
        }
        mPaintArrow.apply {
            isAntiAlias = true
            color = Color.WHITE
            style = Paint.Style.STROKE
            strokeWidth = radius
            strokeCap = Paint.Cap.ROUND
            strokeJoin = Paint.Join.ROUND
            setShadowLayer(3f, 0f, 0f, appColor)
        }
        mPaintPoint.apply {
            isAntiAlias = true
            color = appColor
            style = Paint.Style.FILL
        }
    }

    /**
     * Divides each point by the view size, e.g. (540, 960) in 1080x1920 becomes (0.5, 0.5).
     * Returns null while erased or moving.
     */
    override fun getTrackInfo(w: Float, h: Float): TrackInfo? {
        if (isNotInvalid()) return null
        val info = TrackInfo()
        info.type = FlowPathView.FlowMode.SPORTS
        info.id = mId
        for (pointF in mPointFList) {
            info.pointFList.add(PointF(pointF.x / w, pointF.y / h))
        }
        info.angle = mAngle
        info.radius = mRadiusScope
        return info
    }

    override fun draw(canvas: Canvas) {
        if (isNotInvalid()) return
        canvas.drawPath(mPath, mPaint)
        canvas.drawCircle(mPointFList[0].x, mPointFList[0].y, 10f, mPaintPoint)
        val pointF = mPointFList[mPointFList.size - 1]
        mMatrix.reset()
        // Rotates a point 20 px to the right of the end by mAngle - 30 and then by mAngle + 30.
        // With mAngle 180, the two arms land at 150° and 210°, behind the end point, forming an
        // arrowhead that points forward.
        mMatrix.postRotate((mAngle - 30).toFloat(), pointF.x, pointF.y)
        val point1 = floatArrayOf(pointF.x + 20, pointF.y)
        mMatrix.mapPoints(point1, point1)
        canvas.drawLine(point1[0], point1[1], pointF.x, pointF.y, mPaintArrow)
        mMatrix.reset()
        mMatrix.postRotate((mAngle + 30).toFloat(), pointF.x, pointF.y)
        val point2 = floatArrayOf(pointF.x + 20, pointF.y)
        mMatrix.mapPoints(point2, point2)
        canvas.drawLine(point2[0], point2[1], pointF.x, pointF.y, mPaintArrow)
    }

    override fun startTrack(liquify: VisualFilterConfig.Liquify, zoom: Float) {
        if (isNotInvalid()) return
        // Pencil size is the larger Liquify side times mRadiusScope, e.g. 1000 x 800 with 0.32
        // gives 320. Points are scaled by zoom into Liquify coordinates.
        val max = Math.max(liquify.width, liquify.height)
        liquify.startTrack(VisualFilterConfig.Liquify.Pencil(max * mRadiusScope), mPointFList[0].x * zoom, mPointFList[0].y * zoom)
        for (index in 1 until mPointFList.size) {
            val pointF = mPointFList[index]
            liquify.trackTo(pointF.x * zoom, pointF.y * zoom)
        }
    }

}
