/*
 * Builds a railing, a polyline of fixed points that can be extended, undone point by point,
 * shifted whole or edited one vertex at a time. mPath tracks mPointFList: each change either
 * extends the path or resets it and rebuilds it from the list in order. As in the fixed-point
 * track, a set erase or move id hides the track from drawing, hit tests, export and getRailing.
 * The recover and cancel calls act only on matching ids.
 */
package com.dalrivio.veflow.widget.flowpath

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Region

import com.dalrivio.veflow.bean.info.TrackInfo
import kotlin.math.abs

/**
 * 功能描述： 在图层上面绘制轨迹---栏杆记录
 */
class DrawRailingTrack : DrawTrack() {

    //绘制画笔
    private val mPaint = Paint()

    //绘制画笔
    private val mPaintPoint = Paint()

    //直线宽度
    private val mRadius = 5f

    //保存绘制路径
    private val mPath = Path()

    //保存绘制点（固定点点）
    private val mPointFList = mutableListOf<PointF>()

    //保存去除绘制中的本地添加框id
    private var mEraseId: String? = null

    //保存移动中的本地添加框id
    private var mMoveId: String? = null

    init {
        mPaint.isAntiAlias = true
        mPaint.color = Color.parseColor("#FD7D46")
        mPaint.style = Paint.Style.STROKE
        mPaint.strokeWidth = mRadius

        mPaintPoint.isAntiAlias = true
        mPaintPoint.color = Color.parseColor("#FD7D46")
        mPaintPoint.style = Paint.Style.FILL
    }

    fun size() = mPointFList.size

    fun trackToPoint(x: Float, y: Float) {
        // A point closer than 5 px on both axes to the last point is dropped: after (100,100), a
        // touch at (103,104) is ignored but (106,100) is added. The first point starts the path
        // with moveTo.
        if (mPointFList.size > 0) {
            val pre = mPointFList[mPointFList.size - 1]
            if (abs(x - pre.x) < 5f && abs(y - pre.y) < 5f) {
                return
            }
        }
        if (mPointFList.size > 0) {
            mPath.lineTo(x, y)
        } else {
            mPath.moveTo(x, y)
        }
        mPointFList.add(PointF(x, y))
    }

    fun removeTrack(): PointF? {
        if (mPointFList.size > 0) {
            // The path is reset and rebuilt from the remaining points so that it still matches the
            // list. The removed point is returned, or null when the list is empty.
            mPath.reset()
            val last = mPointFList.removeAt(mPointFList.size - 1)
            var i = 0
            mPointFList.forEach {
                if (i == 0) {
                    mPath.moveTo(it.x, it.y)
                } else {
                    mPath.lineTo(it.x, it.y)
                }
                i++
            }
            return last
        }
        return null
    }

    fun setErase(id: String?, x: Float, y: Float, obliged: Boolean = false): Boolean {
        if (isNotInvalid()) {
            return false
        }
        if (id != null && mEraseId == null) {
            if (obliged || pointIsInPath(x, y)) {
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

    fun isPointIsInPath(x: Float, y: Float): Boolean {
        if (isNotInvalid()) {
            return false
        }
        return pointIsInPath(x, y)
    }

    /**
     * Returns the index of the first vertex within 30 px on both axes. It returns -1 when no
     * vertex is hit or the track is hidden. When vertices overlap, the earlier one wins.
     */
    fun isInPoint(x: Float, y: Float): Int {
        if (isNotInvalid()) {
            return -1
        }
        var i = 0
        mPointFList.forEach {
            if (abs(it.x - x) < 30f && abs(it.y - y) < 30f) {
                return i
            }
            i++
        }
        return -1
    }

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
     * 平移
     */
    fun movePoint(x: Float, y: Float, index: Int = -1) {
        // With a negative index, every point is shifted by (x,y), so (10,20) moved by (5,-5)
        // becomes (15,15). With index ≥ 0, only that vertex is set to the absolute position (x,y).
        // In both cases the path is rebuilt.
        mPath.reset()
        var i = 0
        mPointFList.forEach {
            if (index < 0) {
                it.set(it.x + x, it.y + y)
            } else {
                //单点移动
                if (i == index) {
                    it.set(x, y)
                }
            }
            if (i == 0) {
                mPath.moveTo(it.x, it.y)
            } else {
                mPath.lineTo(it.x, it.y)
            }
            i++
        }
    }

    /**
     * Points are replayed through trackToPoint, so any point within 5 px of the one before it is
     * not copied. Erase and move ids are copied.
     */
    fun copy(): DrawRailingTrack {
        val track = DrawRailingTrack()
        mPointFList.forEach {
            track.trackToPoint(it.x, it.y)
        }
        track.mEraseId = mEraseId
        track.mMoveId = mMoveId
        return track
    }

    /**
     * 获取区域点
     */
    fun getRailing(zoom: Float): List<PointF>? {
        if (isNotInvalid()) {
            return null
        }
        val list = mutableListOf<PointF>()
        mPointFList.forEach {
            // Returns new PointF objects scaled by zoom, so (200,50) at zoom 1.5 gives (300,75).
            list.add(PointF(it.x * zoom, it.y * zoom))
        }
        return list
    }


    override fun getTrackInfo(w: Float, h: Float): TrackInfo? {
        if (isNotInvalid()) {
            return null
        }
        val bean = TrackInfo()
        bean.type = FlowPathView.FlowMode.RAILING
        bean.id = mId
        mPointFList.forEach {
            // Each point becomes a fraction of width and height, so (270,480) in a 1080x1920 view
            // gives (0.25,0.25).
            bean.pointFList.add(PointF(it.x / w, it.y / h))
        }
        return bean
    }

    private fun isNotInvalid() = mEraseId != null || mMoveId != null

    override fun draw(canvas: Canvas) {
        if (isNotInvalid()) {
            return
        }
        canvas.drawPath(mPath, mPaint)
        mPointFList.forEach {
            canvas.drawCircle(it.x, it.y, 10f, mPaintPoint)
        }
    }

    private fun pointIsInPath(x: Float, y: Float): Boolean {
        // When there are points, a hit means within 20 px of any vertex on both axes; the segments
        // between vertices are not tested.
        if (mPointFList.size > 0) {
            mPointFList.forEach {
                if (abs(it.x - x) < 20f && abs(it.y - y) < 20f) {
                    return true
                }
            }
        } else {
            // With no points, the path is turned into a Region clipped to its bounds truncated to
            // integers, and the touch is tested in whole pixels.
            val rectF = RectF()
            mPath.computeBounds(rectF, true)
            val region = Region()
            region.setPath(mPath, Region(Rect(rectF.left.toInt(), rectF.top.toInt(), rectF.right.toInt(), rectF.bottom.toInt())))
            return region.contains(x.toInt(), y.toInt())
        }
        return false
    }
}
