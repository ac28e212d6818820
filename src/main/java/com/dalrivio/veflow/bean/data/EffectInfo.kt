/*
 * Holds a downloaded effect's settings and turns them into an engine effect, export data, and back
 * again. Call registered() first to register the effect file and get its id; getEffect builds the
 * engine effect from that id, so without the call it uses 0. For template export, moveFile moves
 * the config file (or the resource itself if there is none) under the template root and records
 * where it went in movePath. toTemplateJson writes JSON only after such a move, and
 * readTemplateJson rebuilds an instance from that JSON without a registration id.
 */
package com.dalrivio.veflow.bean.data

import com.dalrivio.veflow.bean.NetworkData
import com.dalrivio.veflow.bean.Sort
import com.dalrivio.veflow.helper.TemplateHelper
import com.dalrivio.veflow.manager.RegisterManager
import com.dalrivio.veflow.utils.FlowPathUtils
import com.dalrivio.veflow.utils.fileExists
import java.io.File
import kotlin.math.min
import org.json.JSONException
import org.json.JSONObject

/**
 * 特效
 */
class EffectInfo(var sort: Sort, val networkData: NetworkData) : BaseInfo() {

    var localPath = FlowPathUtils.getEffectPath(networkData.file)
    var applyAll = false
    var isCycle = false

    /**
     * Relative destination set by a successful moveFile; marked transient so serializers that
     * honour the JVM modifier skip it.
     */
    @Transient
    private var movePath: String? = null

    // 注册Id
    private var registerId = 0


    /**
     * The timeline ends at the full duration when applyAll is set, otherwise at most 3 s; for
     * duration 10 and applyAll false the range is 0..3, for duration 2 it is 0..2. The effect's
     * own length is the full duration when isCycle is set, else 3 s.
     */
    fun getEffect(duration: Float): com.alvaza.models.EffectInfo {
        val endTime = if (applyAll) duration else min(duration, 3f)
        return com.alvaza.models.EffectInfo(registerId).apply {
            setApplyRange(0)
            setTimelineRange(0f, endTime)
            setDuration(if (isCycle) duration else 3f)
        }
    }

    fun registered() {
        registerId = RegisterManager.registeredEffect(localPath)
    }

    /**
     * 拷贝
     */
    fun onCopy(): EffectInfo {
        // isCycle is carried over along with the other settings; registerId is copied,
        // so the copy reuses the same registration.
        return EffectInfo(sort, networkData).apply {

            markName = this@EffectInfo.markName
            markCover = this@EffectInfo.markCover
            markCoverId = this@EffectInfo.markCoverId
            localPath = this@EffectInfo.localPath
            registerId = this@EffectInfo.registerId
            applyAll = this@EffectInfo.applyAll
            isCycle = this@EffectInfo.isCycle
        }
    }

    override fun moveFile(rootPath: String, subdirectory: String): Boolean {
        localPath?.also {
            if (it.fileExists()) {
                // Relative to rootPath; this same string is what toTemplateJson stores as
                // folderPath.
                val dest = "$subdirectory/${networkData.name.hashCode()}"

                // 配置文件地址，没有则移动资源本身
                val bgPath = TemplateHelper.getConfigPath(it)

                val bgFile = if (bgPath != null) File(bgPath) else File(it)
                val moved = TemplateHelper.moveFile(bgFile, File(rootPath, dest))
                // movePath stays null on failure, so toTemplateJson then returns null.
                if (moved) {
                    movePath = dest
                }
                return moved
            }
        }
        return false
    }

    override fun toTemplateJson(): JSONObject? {
        // Without a prior successful moveFile there is nothing to point at, so no JSON is
        // produced.
        movePath?.also {
            return JSONObject().apply {
                try {
                    put(KEY_FOLDER_PATH, it)
                    put(KEY_CATEGORY_ID, sort.id)
                    put(KEY_RESOURCE_ID, networkData.id)
                    put(KEY_NAME, networkData.name)
                    put(KEY_APPLY_ALL, if (applyAll) 1 else 0)
                    put(KEY_CYCLE, if (isCycle) 1 else 0)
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
        private const val KEY_NAME = "name"
        private const val KEY_APPLY_ALL = "applyAll"
        private const val KEY_CYCLE = "cycle"

        @JvmStatic
        fun readTemplateJson(root: String, json: JSONObject): EffectInfo? {
            // folderPath is resolved against root; if that file is missing the entry is dropped
            // and null is returned.
            val path = FlowPathUtils.getFilePath(root, json.optString(KEY_FOLDER_PATH))
            if (path != null && path.fileExists()) {
                val sort = Sort(json.optString(KEY_CATEGORY_ID))
                val networkData =
                    NetworkData(json.optString(KEY_NAME), json.optString(KEY_RESOURCE_ID))
                val effectInfo = EffectInfo(sort, networkData)
                effectInfo.localPath = path
                // The flags are stored as 1/0, so any other value reads as false.
                effectInfo.applyAll = json.optInt(KEY_APPLY_ALL) == 1
                effectInfo.isCycle = json.optInt(KEY_CYCLE) == 1
                // registerId is not part of the JSON, so registered() has to be called again
                // before getEffect.
                return effectInfo
            }
            return null
        }
    }
}
