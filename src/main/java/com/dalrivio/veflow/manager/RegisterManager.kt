/*
 * Registers effect, mask and animation resource folders with AlvaZaHelper and caches the resulting
 * ids in memory by folder path. Each public method first checks that the folder exists, then
 * returns a cached result if there is one. Only otherwise does it locate config.json and register.
 * Only successful ids are cached, so a failed folder is tried again on the next call. release
 * empties the cache, and the next call registers the folder again.
 */
package com.dalrivio.veflow.manager

import android.text.TextUtils
import com.alvaza.AlvaZaHelper
import com.alvaza.base.lib.utils.FileUtils
import com.alvaza.models.customfilter.IAnimation
import com.alvaza.models.customfilter.IEffect
import com.dalrivio.veflow.bean.data.AnimInfo
import com.dalrivio.veflow.bean.info.RegisterInfo
import com.dalrivio.veflow.utils.FlowPathUtils
import java.io.File
import kotlin.jvm.JvmStatic

/**
 * 注册管理类
 */
internal object RegisterManager {

    /**
     * Cache of folder path to id, plus the kok flag for animations. It is searched linearly and
     * keyed by the path the caller passed in, not by the config folder that was found.
     */
    private val sRegistered: MutableList<RegisterInfo> = ArrayList()

    @JvmStatic
    fun release() {
        sRegistered.clear()
    }

    /**
     * 注册特效
     */
    fun registeredEffect(dir: String?): Int {
        // Returns 0 for a null or missing folder, and also when no config.json is found or
        // registerEffect returns null.
        var id = 0
        if (dir == null || !FileUtils.isExist(dir)) {
            return 0
        }
        val info = getRegistered(dir)
        if (info != null) {
            return info.id
        }
        val configPath = getConfigPath(dir)
        if (configPath != null) {
            val effectConfig: IEffect? = AlvaZaHelper.registerEffect(configPath)
            if (effectConfig != null) {
                id = effectConfig.getId()
                // 注册冲突 (65557) 时记为 -65557 并同样缓存
                if (65557 == effectConfig.getId()) {
                    id = -65557
                }
                // Ids of 0 or below, other than -65557, are returned but not cached, so the next
                // call tries to register again.
                if (id > 0 || id == -65557) {
                    setRegistered(RegisterInfo(dir, id))
                }
            }
        }
        return id
    }

    /**
     * 注册 抠图
     */
    fun registeredMask(dir: String?): Int {
        // Same flow as registeredEffect, but only ids above 0 are cached and there is no special
        // value.
        var id = 0
        if (dir == null || !FileUtils.isExist(dir)) {
            return 0
        }
        val info = getRegistered(dir)
        if (info != null) {
            return info.id
        }
        val configPath = getConfigPath(dir)
        if (configPath != null) {
            id = AlvaZaHelper.registerMask(configPath)
            if (id > 0) {
                setRegistered(RegisterInfo(dir, id))
            }
        }
        return id
    }

    /**
     * 注册动画
     */
    fun registeredAnim(info: AnimInfo) {
        // Returns nothing. It writes animId and isKok into info, and leaves info unchanged when
        // the path is null or missing, or when registration gives no id above 0.
        val path = info.localPath ?: return
        if (!FileUtils.isExist(path)) {
            return
        }
        // A cache hit copies both the id and the kok flag, so cached and fresh results set the
        // same fields.
        val i = getRegistered(path)
        if (i != null) {
            info.animId = i.id
            info.isKok = i.kok
            return
        }
        val configPath = getConfigPath(path)
        if (configPath != null) {
            val animConfig: IAnimation? = AlvaZaHelper.registerAnim(configPath)
            if (animConfig != null && animConfig.getId() > 0) {
                setRegistered(RegisterInfo(path, animConfig.getId(), animConfig.isKok))
                info.animId = animConfig.getId()
                info.isKok = animConfig.isKok
            }
        }
    }

    /**
     * Looks only at the folder itself and its direct subfolders. For /fx with /fx/a/config.json it
     * returns the path of /fx/a. If several subfolders hold a config, the first one that listFiles
     * returns wins, and listFiles does not guarantee any order.
     */
    private fun getConfigPath(path: String): String? {
        if (FileUtils.isExist(FlowPathUtils.getFilePath(path, "config.json"))) {
            return path
        }
        // listFiles returns null when the path is not a readable directory, which leads to a null
        // result.
        val list = File(path).listFiles()
        if (list != null) {
            for (file in list) {
                if (file.isDirectory) {
                    val config = File(file, "config.json")
                    if (FileUtils.isExist(FlowPathUtils.getFilePath(config))) {
                        return FlowPathUtils.getFilePath(file)
                    }
                }
            }
        }
        return null
    }

    @JvmStatic
    private fun getRegistered(path: String): RegisterInfo? {
        // An empty path or an empty cache never matches.
        if (sRegistered.size > 0 && !TextUtils.isEmpty(path)) {
            for (info in sRegistered) {
                if (info.path == path) {
                    return info
                }
            }
        }
        return null
    }

    @JvmStatic
    private fun setRegistered(info: RegisterInfo) {
        sRegistered.add(info)
    }

}
