/*
 * Draws a magnified circular crop of mShowBitmap in the view's top-left corner. The crop is
 * centered on a point that setFactor gives as fractions of the bitmap's width and height. Nothing
 * is drawn until mIsDraw is true and a bitmap is set, and the three setters trigger a redraw. An
 * optional dot marks the sampled point.
 */
package com.dalrivio.veflow.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 *放大镜
 */
class MagnifierView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : View(context, attrs, defStyle) {

    /**
     * 要显示的Bitmap
     */
    var mShowBitmap: Bitmap? = null
        set(value) {
            field = value
            invalidate()
        }
    /**
     * 是否画放大镜
     */
    var mIsDraw = false
        set(value) {
            field = value
            invalidate()
        }
    /**
     * This is the circle's radius, so the magnifier covers 0 to 260 on both axes.
     */
    private val maxRadius = 130f
    private val mDuffXfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
    private val mBitmapPaint = Paint() //用于画需要显示的Bitmap
    private val mBitmapDstRectF = RectF() //需要显示的区域

    /**
     * 需要显示的Bitmap的位置
     */
    private val mBitmapSrcRect = Rect()

    private val mPaintPoint = Paint()
    var mIsPoint = true

    /**
     * 点 位置
     */
    private var mFactorX: Float = 0.5f
    private var mFactorY: Float = 0.5f

    init {
        init(context)
    }

    private fun init(context: Context) {
        mBitmapPaint.isAntiAlias = true

        mPaintPoint.isAntiAlias = true
        mPaintPoint.color = Color.parseColor("#FD7D46")
        mPaintPoint.style = Paint.Style.FILL
    }

    fun setFactor(factorX: Float, factorY: Float) {
        mFactorX = factorX
        mFactorY = factorY
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (!mIsDraw) {
            return
        }
        val bitmap = mShowBitmap ?: return
        //获取放大对应号Bitmap
        val size = 30f
        mBitmapSrcRect.set(
            (bitmap.width * mFactorX - size).toInt(),//left
            (bitmap.height * mFactorY - size).toInt(),//top
            (bitmap.width * mFactorX + size).toInt(),//right
            (bitmap.height * mFactorY + size).toInt()//bottom
        )
        mBitmapDstRectF.set(0f, 0f, maxRadius * 2, maxRadius * 2)
        // saveLayer() creates an offscreen layer, so SRC_IN composites only against this circle,
        // not against whatever is already on the view's canvas.
        val saveLayerCount = canvas.saveLayer(mBitmapDstRectF, null)

        //画圆形用于遮罩
        canvas.drawCircle(maxRadius, maxRadius, maxRadius, mBitmapPaint)

        //用于显示图片
        mBitmapPaint.xfermode = mDuffXfermode
        // With SRC_IN set, the bitmap keeps only pixels where the circle just drawn is opaque,
        // which trims the square crop to a disc.
        canvas.drawBitmap(bitmap, mBitmapSrcRect, mBitmapDstRectF, mBitmapPaint)

        //还原
        mBitmapPaint.xfermode = null
        // The xfermode is cleared first so the next frame's mask circle draws normally. Restoring
        // the layer then composites the disc onto the view.
        canvas.restoreToCount(saveLayerCount)
        if (mIsPoint) {
            //显示位置
            canvas.drawCircle(maxRadius, maxRadius, 10f, mPaintPoint)
        }
    }
}
