/*
 * Holds one downloaded animation resource with its category, type and durations, and converts it
 * to and from a template entry. moveFile hands the resource to TemplateHelper.moveFile under a
 * template subfolder and records the relative folder in movePath. toTemplateJson returns null
 * until that has succeeded. readTemplateJson rebuilds an instance from the template root and such
 * JSON, pointing localPath at the saved folder.
 */
package com.dalrivio.veflow.bean.data

import com.dalrivio.veflow.bean.NetworkData
import com.dalrivio.veflow.bean.Sort
import com.dalrivio.veflow.bean.type.AnimType
import com.dalrivio.veflow.helper.TemplateHelper
import com.dalrivio.veflow.manager.RegisterManager
import com.dalrivio.veflow.utils.FlowPathUtils
import com.dalrivio.veflow.utils.fileExists
import java.io.File
import org.json.JSONException
import org.json.JSONObject

class AnimInfo(val sort: Sort, val networkData: NetworkData) : BaseInfo() {
    /*** 是否是kok驱动的资源 */
    var isKok = false

    @Transient
    private var movePath: String? = null

    /*** 本地路径 */
    var localPath: String? = FlowPathUtils.getAnimPath(networkData.file)
    /**
     * Written to JSON as a numeric code by type2json and read back by json2Type.
     */
    var animType = AnimType.TYPE_IN
    var animDuration = 1.0f
    var cycleDuration = 0f
    var animId = 0

    fun registered() {
        RegisterManager.registeredAnim(this)
    }

    /**
     * The copy gets its own markId from BaseInfo's initializer, and movePath is not copied, so the
     * copy must be moved again before toTemplateJson returns anything.
     */
    fun onCopy(): AnimInfo {
        val info = AnimInfo(sort, networkData)
        info.markName = markName
        info.markCover = markCover
        info.markCoverId = markCoverId
        info.localPath = localPath
        info.isKok = isKok
        info.animId = animId
        info.animType = animType
        info.animDuration = animDuration
        info.cycleDuration = cycleDuration

        return info
    }

    override fun moveFile(rootPath: String, subdirectory: String): Boolean {
        val localPath = this.localPath
        // A null or missing local resource makes the move fail without touching the template
        // folder.
        if (localPath != null && localPath.fileExists()) {
            // Folder name comes from the hash of the resource name and id, so two resources with the
            // same name and id map to the same folder.
            val relativePath = "${subdirectory}/${"${networkData.name}${networkData.id}".hashCode()}"
            /*config.json*/
            val configPath = TemplateHelper.getConfigPath(localPath)
            // When TemplateHelper.getConfigPath finds a config file for the resource, that file is
            // moved; otherwise localPath itself is moved.
            val file = if (configPath != null) File(configPath) else File(localPath)
            val result = TemplateHelper.moveFile(file, File(rootPath, relativePath))

            // movePath changes only on success, so a failed move keeps any earlier value.
            if (result) {
                movePath = relativePath
            }
            return result
        }
        return false
    }

    /**
     * Returns null when no move has succeeded or when putting a value throws JSONException.
     */
    override fun toTemplateJson(): JSONObject? {
        if (movePath != null) {
            val jsonObject = JSONObject()
            try {
                /*相对路径*/
                jsonObject.put(KEY_FOLDER_PATH, movePath)
                jsonObject.put(KEY_CATEGORY_ID, sort.id)
                jsonObject.put(KEY_RESOURCE_ID, networkData.id)
                jsonObject.put(KEY_TYPE, type2json())
                jsonObject.put(KEY_DURATION, animDuration)
                jsonObject.put(KEY_CELLE_DURATION, cycleDuration)
                return jsonObject
            } catch (e: JSONException) {
                return null
            }
        }
        return null
    }

    /*动画类型*/
    private fun type2json() = when (animType) {
        AnimType.TYPE_IN -> 0
        AnimType.TYPE_OUT -> 1
        AnimType.TYPE_GROUP -> 2
    }

    /**
     * Any other code, such as 5, falls back to TYPE_IN; so does a missing key, because optInt then
     * returns 0.
     */
    private fun json2Type(type: Int) = when (type) {
        0 -> AnimType.TYPE_IN
        1 -> AnimType.TYPE_OUT
        2 -> AnimType.TYPE_GROUP
        else -> AnimType.TYPE_IN
    }

    companion object {
        private const val KEY_DURATION = "duration"
        private const val KEY_CELLE_DURATION = "cycleDuration"
        private const val KEY_FOLDER_PATH = "folderPath"
        private const val KEY_CATEGORY_ID = "networkCategoryId"
        private const val KEY_RESOURCE_ID = "networkResourceId"
        private const val KEY_TYPE = "type"

        @JvmStatic
        fun readTemplateJson(root: String, json: JSONObject): AnimInfo? {
            val path = FlowPathUtils.getFilePath(root, json.optString(KEY_FOLDER_PATH))
            // Returns null unless the path resolved against root exists.
            if (path != null && path.fileExists()) {
                val categoryId = json.optString(KEY_CATEGORY_ID)
                val sort = Sort(categoryId)
                val resourceId = json.optString(KEY_RESOURCE_ID)
                // The template stores only the category and resource ids, not the resource name.
                val networkData = NetworkData("", resourceId)
                val animInfo = AnimInfo(sort, networkData)

                animInfo.animType = animInfo.json2Type(json.optInt(KEY_TYPE))
                // A missing duration keeps the field defaults 1 and 0.
                animInfo.animDuration = json.optDouble(KEY_DURATION, 1.0).toFloat()
                animInfo.cycleDuration = json.optDouble(KEY_CELLE_DURATION, 0.0).toFloat()
                animInfo.localPath = path
                return animInfo
            }
            return null
        }

    }
}
