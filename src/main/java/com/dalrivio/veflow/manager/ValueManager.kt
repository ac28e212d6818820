/*
 * Holds the shared preview size plus constants for export broadcasts, durations, template file
 * names and default ids.
 */
package com.dalrivio.veflow.manager

object ValueManager {

    var previewWidth = 640f
    var previewHeight = 640f

    /**
     * previewAsp is recomputed only here, e.g. 1280 by 720 gives about 1.78; assigning the sizes
     * directly leaves it unchanged.
     */
    fun setPreviewSize(w: Float, h: Float) {
        previewWidth = w
        previewHeight = h
        previewAsp = previewWidth / previewHeight
    }

    var previewAsp = 1f

    const val ACTION_EXPORT = "action_export"
    const val ACTION_INPUT = "action_input"
    const val PARAM_EXPORT_WATERMARK = "param_export_watermark"
    const val PARAM_EXPORT_MIN_SIDE = "param_export_min_side"

    const val DEFAULT_DURATION = 6f
    const val TOLERANCE_SCOPE = 1f / 1000

    const val JSON_WIDTH = 640f
    const val JSON_HEIGHT = 360f

    const val DEFAULT_ID: String = "0"
    const val AUTHOR_EXAMPLE: String = "1"
    const val DEFAULT_LOCAL: String = "-30"

    const val CONFIG = "config.json"
    const val COVER = "cover.jpg"
}
