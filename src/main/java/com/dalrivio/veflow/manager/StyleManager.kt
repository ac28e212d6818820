/*
 * Parses subtitle style configs into StyleInfo and caches one parsed result per config path.
 * getDefaultStyle first makes sure the bundled text_sample package is on disk, then parses it
 * through parsingConfig. It copies the zip from the app's assets and unzips it when the files are
 * missing or have a modified time at or before LAST_UPDATE_TIME. Both getDefaultStyle and
 * parsingConfig rely on the shared cache, which release empties.
 */
package com.dalrivio.veflow.manager

import android.content.Context
import com.alvaza.base.lib.utils.CoreUtils
import com.alvaza.base.lib.utils.FileUtils
import com.dalrivio.common.helper.log
import com.dalrivio.veflow.bean.info.StyleInfo
import com.dalrivio.veflow.entry.FlowSdkInit
import com.dalrivio.veflow.utils.FlowPathUtils
import java.io.File
import java.io.IOException
import java.math.BigDecimal

/**
 * 解析字幕管理器
 */
internal object StyleManager {

    /**
     * Parsed styles keyed by config path. A hit lets parsingConfig copy an entry with setStyle
     * instead of parsing again.
     */
    private val mParsingData: HashMap<String, StyleInfo> = HashMap()
    /**
     * Cutoff in milliseconds, compared against File.lastModified. A file modified at or before it
     * counts as stale.
     */
    private val LAST_UPDATE_TIME = BigDecimal("1568603370000").toLong()

    /**
     * 默认字体大小
     */
    const val DEFAULT_SIZE = 20f

    /**
     * 解析样式字体
     */
    fun parsingConfig(path: String?, style: StyleInfo) {
        if (path == null) {
            return
        }
        // Scans the entries for a key equal to path. A match fills style from the cached entry and
        // returns without reading the file.
        for ((key, value1) in mParsingData) {
            if (key == path) {
                style.setStyle(value1)
                return
            }
        }
        style.parsingConfig(path)
        // style.onCopy() is stored under path only when parsing left a localPath different from
        // the empty string. Otherwise nothing is cached and the next call parses again.
        if (style.localPath != "") {
            mParsingData[path] = style.onCopy()
        }
    }

    fun getDefaultStyle(): StyleInfo {
        val context: Context = FlowSdkInit.context

        //拷贝sample
        val sampleName = "text_sample"
        // The zip check looks at folder/text_sample.zip, while the asset copy and the unzip source
        // use the download path for text_sample.zip.
        val folder = FlowPathUtils.getSubtitlePath(sampleName)
        val resZip = File(folder, "$sampleName.zip")
        val path = FlowPathUtils.getDownPath("$sampleName.zip")

        // A zip that is missing, or dated at or before the cutoff, is copied again from assets. A
        // newer zip is left as it is.
        if (resZip.exists()) {
            // 旧的缓存需用assets中的文件重新覆盖
            if (resZip.lastModified() <= LAST_UPDATE_TIME) {
                resZip.delete()
                CoreUtils.assetRes2File(context.assets, "$sampleName.zip", path)
            }
        } else {
            CoreUtils.assetRes2File(context.assets, "$sampleName.zip", path)
        }

        //解压缩
        var exist: String? = null
        val sampleFolder  = File(folder, sampleName)
        // The extracted folder gets the same test. It is unzipped into folder only when it is
        // missing or stale, so exist stays null when a newer folder is already there.
        if (sampleFolder.exists()) {
            if (sampleFolder.lastModified() <= LAST_UPDATE_TIME) {
                sampleFolder.delete()
                try {
                    exist = FileUtils.unzip(path, folder?.let { FlowPathUtils.getFilePath(it) })
                } catch (e: IOException) {
                    log(e, "Unzip")
                }
            }
        } else {
            try {
                exist = FileUtils.unzip(path, folder?.let { FlowPathUtils.getFilePath(it) })
            } catch (e: IOException) {
                log(e, "Unzip")
            }
        }
        // Uses the folder that unzip returned when it ran successfully, and text_sample inside
        // folder otherwise.
        var filesDir = sampleFolder
        if (exist != null) {
            filesDir = File(exist)
        }

        // A fresh StyleInfo is filled through parsingConfig, so the default style also reads from
        // and adds to the cache.
        val info = StyleInfo(null, null)
        parsingConfig(FlowPathUtils.getFilePath(filesDir), info)
        info.let {
            return it
        }
    }

    fun release() {
        mParsingData.clear()
    }
}
