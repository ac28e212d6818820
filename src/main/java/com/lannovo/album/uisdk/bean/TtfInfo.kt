/*
 * Wraps a server entry as a downloadable font with a fixed local path. A file already at that path
 * starts it as downloaded.
 */
package com.lannovo.album.uisdk.bean

import com.dalrivio.common.download.BaseDownload
import com.dalrivio.common.download.DownloadStatue
import com.lannovo.album.uisdk.utils.AlbumUtils
import java.io.File

/**
 * 网络字体
 */
class TtfInfo(val networkData: NetworkData) : BaseDownload(networkData.file) {
    val localPath: String = AlbumUtils.getDownloadPath("ttf", networkData)

    init {
        downStatue = if (File(localPath).exists()) DownloadStatue.DOWN_SUCCESS else DownloadStatue.DOWN_NONE
    }
}
