/*
 * Mutable holder of shadow settings that is not a data class; the stroke array defaults to null.
 */
package com.dalrivio.veflow.bean.info

class Shadow(
        var note: String?,
        var auto: Int,
        var color: IntArray?,
        var distance: Float,
        var angle: Int,
        var blur: Float,
        var stroke: Array<Stroke>? = null,
)
