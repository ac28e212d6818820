/*
 * Holds a downloaded font described by NetworkData and can move its local file into a template
 * folder once, recording the relative path it moved to; its template JSON is always empty.
 */
package com.dalrivio.veflow.bean.data

import com.dalrivio.veflow.bean.NetworkData
import com.dalrivio.veflow.helper.TemplateHelper
import com.dalrivio.veflow.utils.FlowPathUtils
import com.dalrivio.veflow.utils.fileExists

import java.io.File

import org.json.JSONObject

/**
 * 网络字体
 */
class TtfInfo(
    var networkData: NetworkData
) : BaseInfo() {

    /**
     * Set only after a successful move and marked transient, so serializers that honor that flag
     * skip it.
     */
    @Transient
    var movePath: String? = null

    var localPath: String? = FlowPathUtils.getTtfPath(networkData.file)

    override fun moveFile(rootPath: String, subdirectory: String): Boolean {
        val localPath = localPath
        // Moves only when the file exists and no earlier move succeeded, so a second call returns
        // false.
        if (localPath != null && localPath.fileExists() && movePath == null) {
            // Target is subdirectory/<hash of networkData.name>, resolved under rootPath.
            val path = "${subdirectory}/${networkData.name.hashCode()}"
            val isSuccess = TemplateHelper.moveFile(File(localPath), File(rootPath, path))
            if (isSuccess) {
                movePath = path
            }
            return isSuccess
        }
        return false
    }

    override fun toTemplateJson(): JSONObject? {
        return JSONObject()
    }

    /**
     * Copies localPath but not movePath, so the copy can be moved again on its own.
     */
    fun onCopy(): TtfInfo {
        val result = TtfInfo(networkData)
        result.markName = markName
        result.markCover = markCover
        result.markCoverId = markCoverId
        result.localPath = localPath
        return result
    }
}
