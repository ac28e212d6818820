/*
 * The four states a BaseDownload moves through; each one starts at DOWN_NONE.
 */
package com.dalrivio.common.download

enum class DownloadStatue {
    DOWN_NONE, DOWN_ING, DOWN_SUCCESS, DOWN_FAIL
}
