/*
 * Records a freehand stroke twice, as a Path for drawing and as a point list for export.
 * startPoint must come first so the path begins with moveTo; each trackToPoint then adds a
 * straight segment to the new point. One paint serves both outputs: draw uses its own colour with
 * DARKEN blending, and drawMask uses white on the mask layer.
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
import kotlin.math.max

/**
 * 功能描述： 在图层上面绘制轨迹---冻结轨迹记录
 */
class DrawFreezeTrack : DrawTrack() {

    //绘制画笔
    private val mPaint = Paint()

    //保存绘制路径
    private val mPath = Path()

    //保存绘制点
    private val mPointFList = mutableListOf<PointF>()

    //绘制线的宽度
    var mStrokeWidth = 30f

    init {
        mPaint.isAntiAlias = true
        mPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DARKEN)
        mPaint.style = Paint.Style.STROKE
        mPaint.strokeCap = Paint.Cap.ROUND
        mPaint.strokeJoin = Paint.Join.ROUND

        mPaint.color = Color.parseColor("#BF2543")
    }

    fun startPoint(x: Float, y: Float) {
        mPointFList.add(PointF(x, y))
        mPath.moveTo(x, y)
    }

    fun trackToPoint(x: Float, y: Float) {
        mPointFList.add(PointF(x, y))
        mPath.lineTo(x, y)
    }

    override fun getTrackInfo(w: Float, h: Float): TrackInfo? {
        val bean = TrackInfo()
        bean.type = FlowPathView.FlowMode.FREEZE
        bean.id = mId
        mPointFList.forEach {
            bean.pointFList.add(PointF(it.x / w, it.y / h))
        }
        //比例值
        bean.strokeWidth = mStrokeWidth / max(w, h)
        return bean
    }

    override fun draw(canvas: Canvas) {
        // Width is applied on every draw, so a change to mStrokeWidth affects the whole path at
        // the next draw.
        mPaint.strokeWidth = mStrokeWidth
        canvas.drawPath(mPath, mPaint)
    }

    /**
     * Draws the track in white to the mask layer, then restores the paint colour.
     */
    override fun drawMask(canvas: Canvas) {
        mPaint.strokeWidth = mStrokeWidth
        val color = mPaint.color
        mPaint.color = Color.WHITE
        canvas.drawPath(mPath, mPaint)
        mPaint.color = color
    }
}
