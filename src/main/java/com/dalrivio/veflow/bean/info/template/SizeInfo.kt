/*
 * Holds an origin and size taken from a rectangle, a point, or a size alone, and toJson writes
 * only the parts that were set. The point constructors hide width and height, while setSize hides
 * x and y. readJson fills all four fields but leaves the hide flags unchanged.
 */
package com.dalrivio.veflow.bean.info.template

import android.graphics.PointF
import android.graphics.RectF
import org.json.JSONException
import org.json.JSONObject

/**
 * 根据设置需求改变属性，使用前注意判断
 */
class SizeInfo {

    //尺寸
    var width = 1.0f
    var height = 1.0f
    //原点坐标
    var x = 0.0f
    var y = 0.0f

    /**
     * Set only by the point constructors. When true, toJson omits width and height.
     */
    private var mHideWH = false
    /**
     * Set only by setSize. When true, toJson omits x and y.
     */
    private var mHideXY = false


    constructor()

    /**
     * Leaves both hide flags false, so toJson writes all four values.
     */
    constructor(rectF: RectF) {
        x = rectF.left
        y = rectF.top
        width = rectF.width()
        height = rectF.height()
    }

    constructor(pointF: PointF) {
        x = pointF.x
        y = pointF.y
        mHideWH = true
    }

    constructor(x: Float, y: Float) : this(PointF(x, y))

    fun setSize(width: Float, height: Float) {
        this.width = width
        this.height = height
        mHideXY = true
    }

    fun getPointF(): PointF {
        return PointF(x, y)
    }

    fun getRectF(): RectF {
        // The right and bottom edges are origin plus size. For example, x 10 with width 5 gives
        // right 15.
        return RectF(x, y, width + x, height + y)
    }

    /**
     * Returns false for a null object and keeps the current values. A present object with a
     * missing key sets that field to NaN through optDouble.
     */
    fun readJson(json: JSONObject?): Boolean {
        json?.run {
            width = optDouble(KEY_SIZE_WIDTH).toFloat()
            height = optDouble(KEY_SIZE_HEIGHT).toFloat()
            x = optDouble(KEY_ORIGIN_X).toFloat()
            y = optDouble(KEY_ORIGIN_Y).toFloat()
            return true
        }
        return false
    }

    @Throws(JSONException::class)
    fun toJson(): JSONObject {
        val json = JSONObject()
        if (!mHideWH) {
            json.put(KEY_SIZE_WIDTH, width)
            json.put(KEY_SIZE_HEIGHT, height)
        }
        if (!mHideXY) {
            json.put(KEY_ORIGIN_X, x)
            json.put(KEY_ORIGIN_Y, y)
        }
        return json
    }

    companion object {
        private const val KEY_SIZE_WIDTH = "width"
        private const val KEY_SIZE_HEIGHT = "height"
        private const val KEY_ORIGIN_X = "x"
        private const val KEY_ORIGIN_Y = "y"
    }
}
