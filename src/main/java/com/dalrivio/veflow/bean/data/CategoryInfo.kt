/*
 * Wraps a network category as a download whose initial status is DOWN_SUCCESS when FlowPathUtils
 * already reports its download path as downloaded, otherwise DOWN_NONE.
 */
package com.dalrivio.veflow.bean.data

import com.dalrivio.common.download.BaseDownload
import com.dalrivio.common.download.DownloadStatue
import com.dalrivio.veflow.bean.NetworkData
import com.dalrivio.veflow.utils.FlowPathUtils

class CategoryInfo(val networkData: NetworkData) :
    BaseDownload(networkData.file) {
    var downPath = FlowPathUtils.getDownPath(networkData.file)

    init {
        downStatue = if (FlowPathUtils.isDownload(downPath)) {
            DownloadStatue.DOWN_SUCCESS
        } else {
            DownloadStatue.DOWN_NONE
        }
    }
}
