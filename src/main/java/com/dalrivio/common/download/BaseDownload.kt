/*
 * Per-item download state; DownloadManager.isCanDownload refuses an item whose state is DOWN_ING.
 */
package com.dalrivio.common.download

/**
 * An item that can be downloaded from [url]: its state, progress (0..1) and failed attempts.
 */
open class BaseDownload(val url: String) {
    var downStatue: DownloadStatue = DownloadStatue.DOWN_NONE
    var downloadProgress: Float = 0f
    var failNum: Int = 0
}
