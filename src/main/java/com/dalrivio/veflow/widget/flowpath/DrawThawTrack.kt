/*
 * Records a freehand stroke as points and a Path, and draws it with a CLEAR-mode paint, so drawing
 * erases pixels along the stroke. drawMask paints the same stroke with a white color set for the
 * mask. getTrackInfo exports the points and the width relative to the view size.
 */
package com.dalrivio.veflow.widget.flowpath

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import com.dalrivio.veflow.bean.info.TrackInfo

class DrawThawTrack : DrawTrack() {
    private val mPaint: Paint = Paint()
    private val mPath: Path = Path()
    private val mPointFList: ArrayList<PointF> = ArrayList()
    var mStrokeWidth = 30f

    /**
     * Must come first: it sets the path start with moveTo, which the later lineTo calls extend.
     */
    fun startPoint(x: Float, y: Float) {
        mPointFList.add(PointF(x, y))
        mPath.moveTo(x, y)
    }

    fun trackToPoint(x: Float, y: Float) {
        mPointFList.add(PointF(x, y))
        mPath.lineTo(x, y)
    }

    override fun getTrackInfo(w: Float, h: Float): TrackInfo {
        val info = TrackInfo()
        info.type = FlowPathView.FlowMode.THAW
        info.id = mId
        for (pointF in mPointFList) {
            info.pointFList.add(PointF(pointF.x / w, pointF.y / h))
        }
        // Width is normalized by the longer side, e.g. 30 on 1080x1920 gives 0.015625.
        info.strokeWidth = mStrokeWidth / Math.max(w, h)
        return info
    }

    override fun draw(canvas: Canvas) {
        mPaint.strokeWidth = mStrokeWidth
        canvas.drawPath(mPath, mPaint)
    }

    override fun drawMask(canvas: Canvas) {
        mPaint.strokeWidth = mStrokeWidth
        // The white color stays on mPaint for later draw calls too.
        mPaint.color=Color.WHITE
        canvas.drawPath(mPath, mPaint)
    }

    init {
        mPaint.apply {
            isAntiAlias = true
            style = Paint.Style.STROKE
            xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
            strokeCap = Paint.Cap.ROUND
            strokeJoin = Paint.Join.ROUND
            color = Color.parseColor("#BF2543")
        }
    }
}
