/*
 * Defines the drawing and gestures of one mask shape over media shown in a view. init maps the
 * media's rectangle into view pixels and stores the media's rotation. draw builds the outline
 * around the origin at the key frame's size, turns it and moves it to the key frame's centre.
 * onMove and onScale write finger changes back into the key frame. Subclasses supply only the
 * outline, except the empty shape and the quadrilateral, which replace drawing and gestures.
 */
package com.dalrivio.veflow.widget.mask

import android.content.Context
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.RectF
import androidx.core.content.ContextCompat
import com.alvaza.models.MaskObject
import com.dalrivio.veflow.R
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.sin

/**
 * Draws one mask shape over the media and moves it with the user's fingers. The key frame holds
 * the shape in media units: center is the offset from the media's centre and size the share of
 * the media's width and height; angle is in degrees; the quadrilateral keeps its four corners
 * (0..1 over the media) in the point list.
 */
abstract class MaskRender(protected val context: Context) {

    /**
     * Every shape starts at half the media's width and height. Callers read this key frame back as
     * the mask's state.
     */
    val keyframe = MaskObject.KeyFrame().setSize(0.5f, 0.5f)

    /** the media's rectangle in view pixels */
    protected val bounds = RectF()
    private var mRotate = 0
    protected val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 4f
        color = ContextCompat.getColor(context, R.color.flow_main)
    }

    /**
     * [r] the media's rectangle (0..1 of [showRect]), [showRect] the view's rectangle in pixels,
     * [angle] the media's rotation.
     */
    open fun init(r: RectF, showRect: RectF, angle: Int) {
        // For example, a view rectangle of (0, 0, 1000, 800) and r of (0.1, 0, 0.9, 1) give bounds
        // of (100, 0, 900, 800).
        bounds.set(
            showRect.left + r.left * showRect.width(), showRect.top + r.top * showRect.height(),
            showRect.left + r.right * showRect.width(), showRect.top + r.bottom * showRect.height()
        )
        mRotate = angle
    }

    /**
     * The centre offset is a share of the media's size. Bounds centred at 500 and 800 wide, with
     * center.x 0.25, put the shape at 500 + 200 = 700.
     */
    fun centerX() = bounds.centerX() + keyframe.center.x * bounds.width()

    fun centerY() = bounds.centerY() + keyframe.center.y * bounds.height()

    /** the shape around (0, 0), [w] x [h] pixels */
    protected abstract fun shape(path: Path, w: Float, h: Float)

    open fun draw(canvas: Canvas) {
        val path = Path()
        // Size is a share of the media, so 0.5 on media 800 px wide gives an outline 400 px wide.
        shape(path, keyframe.size.width * bounds.width(), keyframe.size.height * bounds.height())
        path.transform(Matrix().apply {
            // The outline is rotated about the origin, where it is centred, and only then moved.
            // In the other order the shape would turn about the view's corner. The media's own
            // rotation is taken off the key frame's angle.
            postRotate(keyframe.angle - mRotate)
            postTranslate(centerX(), centerY())
        })
        canvas.drawPath(path, paint)
    }

    /** one finger: moves the shape by (dx, dy) pixels */
    open fun onMove(downX: Float, downY: Float, dx: Float, dy: Float) {
        // Before init the bounds are empty and the division would be by zero, so the move is
        // dropped.
        if (bounds.isEmpty) return
        keyframe.setCenter(keyframe.center.x + dx / bounds.width(), keyframe.center.y + dy / bounds.height())
    }

    /** two fingers: scales and turns the shape */
    open fun onScale(scale: Float, rotate: Float) {
        val size = keyframe.size
        // Each side stays between 5% and 200% of the media, so 0.5 scaled by 5 stops at 2. The
        // angle has no bound.
        keyframe.setSize(
            (size.width * scale).coerceIn(0.05f, 2f),
            (size.height * scale).coerceIn(0.05f, 2f)
        )
        keyframe.setAngle(keyframe.angle + rotate)
    }

    protected fun star(path: Path, w: Float, h: Float) {
        // Ten points alternate between an outer radius of half the size and an inner radius of a
        // fifth. They lie 36 degrees apart, starting straight up at -90 degrees.
        for (i in 0 until 10) {
            val r = if (i % 2 == 0) 0.5f else 0.2f
            val a = -PI / 2 + i * PI / 5
            val x = (cos(a) * r * w).toFloat()
            val y = (sin(a) * r * h).toFloat()
            if (i == 0) path.moveTo(x, y) else path.lineTo(x, y)
        }
        path.close()
    }

    protected fun distance(a: PointF, x: Float, y: Float) = hypot(a.x - x, a.y - y)

}

/** no shape: nothing is drawn or moved */
class NoneRender(context: Context) : MaskRender(context) {
    override fun shape(path: Path, w: Float, h: Float) {}
    override fun draw(canvas: Canvas) {}
    override fun onMove(downX: Float, downY: Float, dx: Float, dy: Float) {}
    override fun onScale(scale: Float, rotate: Float) {}
}

class CircularRender(context: Context) : MaskRender(context) {
    override fun shape(path: Path, w: Float, h: Float) {
        path.addOval(RectF(-w / 2, -h / 2, w / 2, h / 2), Path.Direction.CW)
    }
}

class RectangleRender(context: Context) : MaskRender(context) {
    override fun shape(path: Path, w: Float, h: Float) {
        val r = keyframe.cornerRadius * minOf(w, h) / 2
        path.addRoundRect(RectF(-w / 2, -h / 2, w / 2, h / 2), r, r, Path.Direction.CW)
    }
}

/** one line across the media: what lies on one side is kept */
class LinearRender(context: Context) : MaskRender(context) {
    override fun shape(path: Path, w: Float, h: Float) {
        // The line runs one media diagonal each way from the centre, so it crosses the whole media
        // at any angle. The w and h values are not used.
        val len = hypot(bounds.width(), bounds.height())
        path.moveTo(-len, 0f)
        path.lineTo(len, 0f)
    }
}

/** a band between two parallel lines, its width the key frame's height */
class MirrorRender(context: Context) : MaskRender(context) {
    override fun shape(path: Path, w: Float, h: Float) {
        // Two lines lie h / 2 above and below the centre, each running one media diagonal each
        // way.
        val len = hypot(bounds.width(), bounds.height())
        path.moveTo(-len, -h / 2)
        path.lineTo(len, -h / 2)
        path.moveTo(-len, h / 2)
        path.lineTo(len, h / 2)
    }
}

class FiveStarRender(context: Context) : MaskRender(context) {
    override fun shape(path: Path, w: Float, h: Float) = star(path, w, h)
}

class LoveRender(context: Context) : MaskRender(context) {
    override fun shape(path: Path, w: Float, h: Float) {
        // Two mirrored cubic curves run from the bottom point (0, h / 2) up to (0, -h / 4) and
        // back, giving two lobes at the top.
        path.moveTo(0f, h / 2)
        path.cubicTo(-w, -h / 8, -w / 4, -h, 0f, -h / 4)
        path.cubicTo(w / 4, -h, w, -h / 8, 0f, h / 2)
        path.close()
    }
}

/** four free corners; a finger near a corner moves that corner, elsewhere the whole shape */
class QuadrilateralRender(context: Context) : MaskRender(context) {

    /**
     * Without exactly four stored points, a square from 0.25 to 0.75 of the media is used.
     */
    private fun corners(): List<PointF> = keyframe.pointFList.takeIf { it.size == 4 }
        ?: listOf(PointF(0.25f, 0.25f), PointF(0.75f, 0.25f), PointF(0.75f, 0.75f), PointF(0.25f, 0.75f))

    /**
     * Maps a 0..1 corner into view pixels. The key frame's center, size and angle play no part in
     * this shape.
     */
    private fun toView(p: PointF) = PointF(bounds.left + p.x * bounds.width(), bounds.top + p.y * bounds.height())

    /**
     * This is left empty because draw is overridden here and only the base draw calls shape.
     */
    override fun shape(path: Path, w: Float, h: Float) {}

    override fun draw(canvas: Canvas) {
        val path = Path()
        corners().map { toView(it) }.forEachIndexed { i, p -> if (i == 0) path.moveTo(p.x, p.y) else path.lineTo(p.x, p.y) }
        path.close()
        canvas.drawPath(path, paint)
    }

    override fun onMove(downX: Float, downY: Float, dx: Float, dy: Float) {
        if (bounds.isEmpty) return
        val list = corners()
        // corners always returns four points, so a nearest corner is always found.
        val near = list.minByOrNull { distance(toView(it), downX, downY) }!!
        // A touch within an eighth of the media's width of a corner drags that corner alone, which
        // is 100 px on media 800 px wide. A touch anywhere else moves all four corners.
        val moved = if (distance(toView(near), downX, downY) < bounds.width() / 8) listOf(near) else list
        // Pixel steps become shares of the media, so 40 px on media 800 px wide moves a corner by
        // 0.05.
        moved.forEach { it.offset(dx / bounds.width(), dy / bounds.height()) }
        // Writing the list back also stores the default square the first time it is moved.
        keyframe.setPointFList(list)
    }

    override fun onScale(scale: Float, rotate: Float) {
        val list = corners()
        // Scaling is about the average of the four corners, and the turn passed in is not applied.
        // Corners at 0.25 and 0.75 scaled by 2 spread to 0 and 1.
        val cx = list.map { it.x }.average().toFloat()
        val cy = list.map { it.y }.average().toFloat()
        list.forEach { it.set(cx + (it.x - cx) * scale, cy + (it.y - cy) * scale) }
        keyframe.setPointFList(list)
    }
}
