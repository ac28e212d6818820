package com.dalrivio.veflow.bean.info

/**
 * One outline of a caption template's text, read beside its Shadow.
 */
class Stroke(
        var color: IntArray?,
        var width: Float,
)
