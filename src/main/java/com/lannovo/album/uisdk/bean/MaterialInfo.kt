/*
 * Wraps a server entry as a downloadable material with a fixed local path derived from the entry.
 */
package com.lannovo.album.uisdk.bean

import com.dalrivio.common.download.BaseDownload
import com.dalrivio.common.download.DownloadStatue
import com.lannovo.album.uisdk.utils.AlbumUtils
import java.io.File

/**
 * 素材: a cloud video, downloaded before it can be picked.
 */
class MaterialInfo(val networkData: NetworkData) : BaseDownload(networkData.file) {
    val localPath: String = AlbumUtils.getDownloadPath("material", networkData)

    init {
        // A file already at that path counts as downloaded, so the material can be picked without
        // another download.
        downStatue = if (File(localPath).exists()) DownloadStatue.DOWN_SUCCESS else DownloadStatue.DOWN_NONE
    }
}
