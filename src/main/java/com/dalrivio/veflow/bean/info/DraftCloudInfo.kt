/*
 * Turns a cloud draft into a download item for its file and sets its starting status from whether
 * a local copy exists.
 */
package com.dalrivio.veflow.bean.info

import com.dalrivio.common.download.BaseDownload
import com.dalrivio.common.download.DownloadStatue
import com.dalrivio.veflow.bean.CloudDraft
import com.dalrivio.veflow.utils.FlowPathUtils

class DraftCloudInfo(val cloudDraft: CloudDraft): BaseDownload(cloudDraft.file) {
    var downPath: String? = FlowPathUtils.getDownPath(cloudDraft.file)

    init {
        downStatue = if (FlowPathUtils.isDownload(downPath))
            DownloadStatue.DOWN_SUCCESS
        else
            DownloadStatue.DOWN_NONE
    }
}
