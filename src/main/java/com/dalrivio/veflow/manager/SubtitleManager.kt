/*
 * Parses a subtitle template folder's config.json with Gson and readies each animation its text
 * entries name: an archive is unzipped into the template folder, deleted, then registered as
 * AnimInfo. Parsed templates are cached by the path passed to parsingConfig until release clears
 * them, so repeat calls skip the disk. getConfigPath finds the config, looking one folder level
 * down when the folder itself has none.
 */
package com.dalrivio.veflow.manager

import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.alvaza.base.lib.utils.FileUtils
import com.dalrivio.common.helper.log
import com.dalrivio.veflow.bean.NetworkData
import com.dalrivio.veflow.bean.Sort
import com.dalrivio.veflow.bean.data.AnimInfo
import com.dalrivio.veflow.bean.info.SubtitleTemplateInfo
import com.dalrivio.veflow.utils.FlowPathUtils
import java.io.File
import java.io.IOException

object SubtitleManager {

    /**
     * Cache of parsed templates keyed by the exact path string given to parsingConfig; only
     * successful parses are stored, so a failed parse is retried on the next call.
     */
    private val mParsingData = hashMapOf<String, SubtitleTemplateInfo>()

    //根目录查找-第一层级查找
    private fun getConfigPath(dir: String): String? {
        val file = FlowPathUtils.getFilePath(dir, ValueManager.CONFIG)
        if (FileUtils.isExist(file)) return file
        else {
            // Only direct subfolders are searched; the first one holding config.json wins.
            File(dir).listFiles()?.forEach {
                if (it.isDirectory) {
                    val config = FlowPathUtils.getFilePath(File(it, ValueManager.CONFIG))
                    if (FileUtils.isExist(config)) return config
                }
            }
        }
        return null
    }

    fun parsingConfig(path: String): SubtitleTemplateInfo? {
        if (path.isNullOrEmpty()) return null

        mParsingData.forEach {
            if (it.key == path) return it.value
        }

        val configPath = getConfigPath(path)
        val content: String? = FileUtils.readTxtFile(configPath)
        if (TextUtils.isEmpty(content)) return null

        // Every localPath set below gets config.json's parent folder, which may be a subfolder of
        // path.
        val localPath = File(configPath!!).parent

        val gson: Gson? = com.dalrivio.veflow.helper.gson.Gson.getInstance()
        val info: SubtitleTemplateInfo? = gson?.fromJson(content, object : TypeToken<SubtitleTemplateInfo>() {}.type)
        info?.let { templateInfo ->
            templateInfo.text?.forEach { textInfo ->
                textInfo.localPath = localPath
                textInfo.anims?.forEach { textAnimInfo ->
                    val animResource = textAnimInfo.animResource
                    if (animResource.isNullOrEmpty()) {
                        return@forEach
                    }

                    // For example, "fade.zip" gives folder "fade"; a name with no dot, or whose
                    // only dot is first, is used whole.
                    val ext = animResource.lastIndexOf(".")
                    val animDirName = if (ext > 0) animResource.substring(0, ext) else animResource
                    val animDir = File(localPath, animDirName)
                    // An existing folder counts as already extracted; otherwise the archive is
                    // unzipped in place and deleted, and a failed unzip skips just this animation.
                    if (!FileUtils.isExist(animDir)) {
                        val sourcePath = FlowPathUtils.getFilePath(localPath, animResource)
                        try {
                            FileUtils.unzip(sourcePath, localPath)
                        } catch (e: IOException) {
                            log(e, "Unzip")
                            return@forEach
                        }
                        FileUtils.deleteAll(sourcePath)
                    }

                    val animInfo = AnimInfo(Sort(), NetworkData(animDirName))
                    animInfo.localPath = FlowPathUtils.getFilePath(animDir)
                    animInfo.registered()

                    // The animation is attached only when registration produced a positive animId.
                    if (animInfo.animId > 0) {
                        textAnimInfo.animInfo = animInfo
                    }
                }
            }
            templateInfo.localPath = localPath
            mParsingData[path] = templateInfo
        }
        return info
    }

    fun release() {
        mParsingData.clear()
    }
}
