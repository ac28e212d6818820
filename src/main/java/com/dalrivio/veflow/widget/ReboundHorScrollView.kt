/*
 * Gives horizontal scrolling a damped, elastic feel by overriding overScrollBy. Each step is
 * scaled by SCROLL_RATIO, and the overscroll limit passed on is always MAX_SCROLL pixels instead
 * of the caller's value.
 */
package com.dalrivio.veflow.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.HorizontalScrollView

/**
 * 重写HorizontalScrollView，实现回弹效果，横向
 * 思路：在拖动的滑动回弹的更改他的 MAX_SCROLL
 */
class ReboundHorScrollView : HorizontalScrollView {

    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    override fun overScrollBy(
        deltaX: Int, deltaY: Int, scrollX: Int, scrollY: Int,
        scrollRangeX: Int, scrollRangeY: Int,
        maxOverScrollX: Int, maxOverScrollY: Int, isTouchEvent: Boolean
    ): Boolean {
        var delX = deltaX
        // 恰好滑动到头或尾部时不加阻尼
        if (scrollX + deltaX == 0 || scrollX - scrollRangeX + deltaX == 0) {
        } else {
            // Every other step, including overscroll past either end, is scaled and truncated
            // toward zero, so 10 becomes 8 and 1 becomes 0.
            delX = (deltaX * SCROLL_RATIO).toInt()
        }
        return super.overScrollBy(
            delX, deltaY, scrollX, scrollY,
            scrollRangeX, scrollRangeY, MAX_SCROLL, maxOverScrollY, isTouchEvent
        )
    }

    companion object {
        /** 可以发生滑动的距离 */
        private const val MAX_SCROLL = 150
        /** 阻尼系数 */
        private const val SCROLL_RATIO = 0.8f
    }
}
