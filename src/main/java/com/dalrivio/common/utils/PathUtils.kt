/*
 * Stateless path and folder helpers, plus one settable global, rootPath. The path getters turn
 * null or empty input into "" instead of throwing.
 */
package com.dalrivio.common.utils

import java.io.File
import java.io.IOException

/**
 * File path helpers shared by the parts' own path classes.
 */
object PathUtils {
    /** A root folder the host may set for all parts; null lets each part use its own default. */
    @JvmStatic
    var rootPath: File? = null

    /** Creates [path] as a folder if needed; unless [excludeNoMediaFile], hides it from the gallery. */
    @JvmStatic
    @JvmOverloads
    fun checkPath(path: File, excludeNoMediaFile: Boolean = false) {
        if (!path.exists()) path.mkdirs()
        if (!excludeNoMediaFile) {
            // A .nomedia file makes Android's media scanner skip the folder.
            val noMedia = File(path, ".nomedia")
            try {
                // A failure here is ignored, and checkPath returns normally.
                if (!noMedia.exists()) noMedia.createNewFile()
            } catch (ignored: IOException) {
            }
        }
    }

    @JvmStatic
    fun getFilePath(file: File?): String = file?.absolutePath ?: ""

    /**
     * A relative path resolves against the process's working directory.
     */
    @JvmStatic
    fun getFilePath(path: String): String = if (path.isEmpty()) "" else File(path).absolutePath

    /** [name] inside the folder [dir], or "" without a folder. */
    @JvmStatic
    fun getFilePath(dir: String?, name: String?): String =
        if (dir.isNullOrEmpty()) "" else File(dir, name ?: "").absolutePath

    @JvmStatic
    fun fileExists(path: String): Boolean = path.isNotEmpty() && File(path).exists()

    /** Total size in bytes of the files under [file] (the file itself when it is one). */
    @JvmStatic
    fun getFolderSize(file: File): Long {
        if (!file.exists()) return 0
        if (file.isFile) return file.length()
        // Recurses into subfolders, and an unreadable folder (listFiles gives null) counts as 0;
        // e.g. files of 3 and 5 bytes plus a subfolder holding 2 bytes give 10.
        return file.listFiles()?.sumOf { getFolderSize(it) } ?: 0
    }

    /** Whether the file name [name] contains [key], ignoring case. */
    @JvmStatic
    fun isContains(name: String, key: String): Boolean = name.contains(key, ignoreCase = true)
}
