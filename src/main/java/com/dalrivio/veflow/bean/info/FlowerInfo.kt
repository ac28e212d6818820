/*
 * Tracks an asset from network data, its local path and, after moveFile, its path relative to a
 * root. moveFile moves the path TemplateHelper.getConfigPath returns, or the local path when that
 * is null, into a subfolder keyed on the data's file and id. onCopy keeps localPath but drops
 * movePath.
 */
package com.dalrivio.veflow.bean.info

import com.dalrivio.veflow.bean.NetworkData
import com.dalrivio.veflow.helper.TemplateHelper
import com.dalrivio.veflow.utils.FlowPathUtils
import com.dalrivio.veflow.utils.fileExists
import java.io.File
import kotlin.jvm.Transient

class FlowerInfo(var networkData: NetworkData) {
    var localPath: String? = FlowPathUtils.getFlowerPath(networkData.file)
    @Transient
    var movePath: String? = null

    fun onCopy(): FlowerInfo {
        val info = FlowerInfo(networkData)
        info.localPath = localPath
        return info
    }

    /**
     * Returns true when there is nothing to move, leaving movePath unchanged, and false only when
     * the move fails.
     */
    fun moveFile(rootPath: String, subdirectory: String): Boolean {
        localPath?.let { path ->
            if (path.fileExists()) {
                // The target folder name is the hash of the file reference and id, so the same
                // source always maps to the same subfolder.
                val newFlowPath = "$subdirectory/${"${networkData.file}${networkData.id}".hashCode()}"
                val configPath = TemplateHelper.getConfigPath(path)
                val file: File = if (configPath != null)
                    File(configPath)
                else
                    File(path)
                if (!TemplateHelper.moveFile(file, File(rootPath, newFlowPath))) {
                    return false
                }
                movePath = newFlowPath
            }
        }
        return true
    }

}
