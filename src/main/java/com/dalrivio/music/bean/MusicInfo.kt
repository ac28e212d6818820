/*
 * Wraps a NetworkData record as a downloadable item with a local path derived from its id, and
 * marks it downloaded when that file already exists.
 */
package com.dalrivio.music.bean

import com.dalrivio.common.download.BaseDownload
import com.dalrivio.common.download.DownloadStatue
import com.dalrivio.music.db.entity.Music
import com.dalrivio.music.utils.MusicPathUtils

class MusicInfo(val networkData: NetworkData) : BaseDownload(networkData.file) {
    var collect: Boolean = false
    var browsed: Int = 0
    var category: String = ""
    var localPath: String = MusicPathUtils.getMusicPath(networkData.id)

    /**
     * Copies the stored row's collect, browsed and category values after the primary constructor
     * and init block finish.
     */
    constructor(music: Music) : this(NetworkData(music)) {
        collect = music.collect
        browsed = music.browsed
        category = music.category
    }

    /**
     * Initializers run in declaration order, so localPath is already set here.
     */
    init {
        downStatue =
            if (MusicPathUtils.isDownload(localPath)) DownloadStatue.DOWN_SUCCESS else DownloadStatue.DOWN_NONE
    }
}
