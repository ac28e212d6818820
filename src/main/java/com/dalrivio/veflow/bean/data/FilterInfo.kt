/*
 * Holds a downloaded filter's file path and intensity and turns them into engine filter objects.
 * getEffect wraps a filter config in an engine effect over the whole duration, while getFilter
 * returns the config itself with the same time range; both read localPath and defaultValue. For
 * template export, moveFile moves the filter file under the template root and records the relative
 * destination in movePath. toTemplateJson writes JSON only after that move, and readTemplateJson
 * restores path, category, resource id and intensity.
 */
package com.dalrivio.veflow.bean.data

import com.alvaza.models.VisualFilterConfig
import com.dalrivio.veflow.bean.NetworkData
import com.dalrivio.veflow.bean.Sort
import com.dalrivio.veflow.helper.TemplateHelper
import com.dalrivio.veflow.utils.FlowPathUtils
import com.dalrivio.veflow.utils.fileExists
import java.io.File
import org.json.JSONException
import org.json.JSONObject

/**
 * 滤镜
 */
class FilterInfo(var sort: Sort, val networkData: NetworkData) :
    BaseInfo() {

    /**
     * Set only by a successful moveFile; transient so serializers honouring the JVM modifier skip
     * it.
     */
    @Transient
    private var movePath: String? = null
    var localPath = FlowPathUtils.getFilterPath(networkData.file)
    /**
     * Intensity passed to the filter config and saved as filterIntensity.
     */
    var defaultValue = 1f

    /**
     * Apply range 0 with timeline 0..duration, so the filter covers the whole clip.
     */
    fun getEffect(duration: Float): com.alvaza.models.EffectInfo {
        return com.alvaza.models.EffectInfo(VisualFilterConfig(localPath).setDefaultValue(defaultValue)).apply {
            setApplyRange(0)
            setTimelineRange(0f, duration)
        }
    }

    fun getFilter(duration: Float): VisualFilterConfig =
        VisualFilterConfig(localPath).setDefaultValue(defaultValue).setTimelineRange(0f, duration)


    /**
     * 拷贝
     */
    fun onCopy(): FilterInfo {
        return FilterInfo(sort, networkData).apply {
            markName = this@FilterInfo.markName
            markCover = this@FilterInfo.markCover
            markCoverId = this@FilterInfo.markCoverId
            localPath = this@FilterInfo.localPath
            defaultValue = this@FilterInfo.defaultValue
        }
    }

    override fun moveFile(rootPath: String, subdirectory: String): Boolean {
        localPath?.also {
            if (it.fileExists()) {
                // Relative to rootPath; unlike EffectInfo, the filter file itself is moved with no
                // config-file lookup.
                val dest =
                    "${subdirectory}/${networkData.name.hashCode()}"

                val moved = TemplateHelper.moveFile(File(it), File(rootPath, dest))
                if (moved) {
                    movePath = dest
                }
                return moved
            }
        }
        return false
    }

    override fun toTemplateJson(): JSONObject? {
        // Returns null unless moveFile succeeded earlier.
        movePath?.also {
            return JSONObject().apply {
                try {
                    put(KEY_FOLDER_PATH, it)
                    put(KEY_CATEGORY_ID, sort.id)
                    put(KEY_RESOURCE_ID, networkData.id)
                    put(KEY_FILTER_INTENSITY, defaultValue)
                } catch (e: JSONException) {
                    return null
                }
            }
        }
        return null
    }

    companion object {
        private const val KEY_FOLDER_PATH = "folderPath"
        private const val KEY_CATEGORY_ID = "networkCategoryId"
        private const val KEY_RESOURCE_ID = "networkResourceId"
        private const val KEY_FILTER_INTENSITY = "filterIntensity"

        @JvmStatic
        fun readTemplateJson(root: String, json: JSONObject): FilterInfo? {
            val path = FlowPathUtils.getFilePath(root, json.optString(KEY_FOLDER_PATH))
            // A missing folder or a file that no longer exists makes the entry unreadable, so null
            // is returned.
            if (path != null && path.fileExists()) {
                val sort = Sort(json.optString(KEY_CATEGORY_ID))
                val networkData =
                    NetworkData("", json.optString(KEY_RESOURCE_ID))
                return FilterInfo(sort, networkData).apply {
                    // A missing intensity falls back to the default 1.
                    defaultValue = json.optDouble(KEY_FILTER_INTENSITY, 1.0).toFloat()
                    localPath = path
                }
            }
            return null
        }
    }
}
