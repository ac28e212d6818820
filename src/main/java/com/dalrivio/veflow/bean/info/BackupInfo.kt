/*
 * Pairs a draft with the mutable upload state shown for it during backup.
 */
package com.dalrivio.veflow.bean.info

import com.dalrivio.veflow.bean.type.UploadStatue
import com.dalrivio.veflow.db.entity.Draft

class BackupInfo(val draft: Draft) {
    var uploadStatue = UploadStatue.DEFAULT
    var isSelected = false
    var progress = 0L
    var totalSize = 0L
    var errorMsg: String? = ""
    var update = false
    var failNum = 0

    /**
     * Uses decimal megabytes: a totalSize of 2500000 gives "2.50M".
     */
    val size: String
        get() = String.format("%.2fM", totalSize / 1000000f)
}
