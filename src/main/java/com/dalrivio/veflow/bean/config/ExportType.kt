/*
 * Selects whether an export produces a GIF or a video.
 */
package com.dalrivio.veflow.bean.config

enum class ExportType {
    GIF,
    VIDEO
}
