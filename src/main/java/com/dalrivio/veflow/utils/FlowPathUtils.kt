/*
 * Builds and hands out the app's working folder tree: one root plus fixed subfolders for drafts,
 * downloads, assets, filters, effects, stickers, subtitles, temp files, masks, anim, fonts, music,
 * templates and media. `initialize` must run first and picks the root, which may include a
 * storage-permission check. It then creates every subfolder and caches each absolute path in the
 * private fields. Until it has run, those fields are null, so every getter that joins onto them
 * depends on it. Most getters name a resource file by the hash of its URL, and the cache helpers
 * size or delete three of those folders.
 */
package com.dalrivio.veflow.utils

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.text.TextUtils
import com.alvaza.base.lib.utils.FileUtils
import com.dalrivio.common.utils.PathUtils
import java.io.File

object FlowPathUtils {
    private const val TEMPORARY = "temp"
    private const val DOWNLOAD = "download"
    private const val DRAFT = "draft"
    private const val EFFECT = "effect"
    private const val FILTER = "filter"
    private const val ASSET = "asset"
    private const val STICKER = "sticker"
    private const val SUBTITLE = "subtitle"
    private const val MUSIC = "music"
    private const val MASK = "mask"
    private const val FLOWER = "flower"
    private const val ANIM = "anim"
    private const val TTF = "ttf"
    private const val TEMPLATE = "template"
    private const val MEDIA = "media"
    //存储路径
    private var sRootPath: String? = null
    private var sDraftPath: String? = null
    private var sDownloadPath: String? = null
    private var sAssetPath: String? = null
    private var sFilterPath: String? = null
    private var sEffectPath: String? = null
    private var sSickerPath: String? = null
    private var sSubtitlePath: String? = null
    private var sTemporaryPath: String? = null
    private var sMaskPath: String? = null
    private var sFlowerPath: String? = null
    private var sTtfPath: String? = null
    private var sAnimPath: String? = null
    private var sMusicPath: String? = null
    private var sTemplatePath: String? = null
    private var sMediaPath: String? = null

    /**
     *
     * 功能描述 :初始化
     *
     */
    fun initialize(context:Context,dir:File?=null) {
        // Runs once: after a root is stored, later calls return at once, even with a different
        // dir.
        if (sRootPath != null) return
        // A caller-supplied dir is checked only from Android 6.0 on, where storage permission is
        // granted at runtime.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M && dir != null) {
            val dirExt = context.getExternalFilesDir(null)
            val filePath = getFilePath(dir)
            var hasPermission = true
            // The parent of the external files dir is the app's own external folder, so siblings
            // of files, such as cache, also pass the prefix test.
            val head = dirExt?.parent
            // 不在应用外部私有目录下
            if (head == null || filePath == null || !filePath.startsWith(head)) {
                val dirInt = context.filesDir
                val headInt = dirInt?.parent
                // 也不在应用内部私有目录下时需要存储权限
                if (head == null || filePath == null || headInt == null || !filePath.startsWith(headInt)) {
                    if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        hasPermission = false
                    }
                }
            }
            // Fails hard instead of falling back, so an unwritable custom root is never silently
            // replaced.
            if (!hasPermission) {
                throw IllegalAccessError("Can`t get WRITE_EXTERNAL_STORAGE permission. " + filePath)
            }
        }
        // Root order: the caller's dir, then PathUtils.rootPath, then the app's external "pe"
        // folder. If all are null, it returns with every path left null.
        val directory = dir?: PathUtils.rootPath?: context.getExternalFilesDir("pe") ?: return
        checkPath(directory)
        sRootPath = getFilePath(directory)
        // Each subfolder is created through checkPath before its path is cached, so the getters
        // can assume the folders exist after initialize.
        sDraftPath = getFilePath(File(sRootPath, "$DRAFT/").also { checkPath(it) })
        sDownloadPath = getFilePath(File(sRootPath, "$DOWNLOAD/").also { checkPath(it) })
        sAssetPath = getFilePath(File(sRootPath, "$ASSET/").also { checkPath(it) })
        sFilterPath = getFilePath(File(sRootPath, "$FILTER/").also { checkPath(it) })
        sEffectPath = getFilePath(File(sRootPath, "$EFFECT/").also { checkPath(it) })
        sSickerPath = getFilePath(File(sRootPath, "$STICKER/").also { checkPath(it) })
        sSubtitlePath = getFilePath(File(sRootPath, "$SUBTITLE/").also { checkPath(it) })
        sTemporaryPath = getFilePath(File(sRootPath, "$TEMPORARY/").also { checkPath(it) })
        sMaskPath = getFilePath(File(sRootPath, "$MASK/").also { checkPath(it) })
        sFlowerPath = getFilePath(File(sRootPath, "$FLOWER/").also { checkPath(it) })
        sTtfPath = getFilePath(File(sRootPath, "$TTF/").also { checkPath(it) })
        sAnimPath = getFilePath(File(sRootPath, "$ANIM/").also { checkPath(it) })
        sMusicPath = getFilePath(File(sRootPath, "$MUSIC/").also { checkPath(it) })
        sTemplatePath = getFilePath(File(sRootPath, "$TEMPLATE/").also { checkPath(it) })
        sMediaPath = getFilePath(File(sRootPath, "$MEDIA/").also { checkPath(it) })
    }

    val rootPath:String?
     get() = sRootPath

    /**
     * Names the folder by the hash of name and createTime joined as text, e.g. "intro" and 5 hash
     * "intro5". The same pair always maps to the same folder, and nothing is created here.
     */
    fun getTemplatePath( name:String,createTime:Long):String?{
        val substring = name.plus(createTime).hashCode()
        return getFilePath(File(sTemplatePath, substring.toString()))
    }
    val assetPath:String?
        get() = sAssetPath

    /**
     * Returns a new, unused draft folder and creates it. If the hash folder exists, it appends 0,
     * 1, 2 and so on. For example, with hash 12345 already taken, it tries "123450", then
     * "123451".
     */
    fun getDraftPath(name:String):String?{
        val substring = name.hashCode()
        var file: File? = File(sDraftPath, substring.toString())
        var n = 0
        while (file!!.exists()) file = File(sDraftPath, substring.toString() + n++)
        checkPath(file!!)
        return getFilePath(file)
    }

    /**
     * Resource getters take the file name from getKey(url), so asking twice for the same URL gives
     * the same path, which isDownload can then test.
     */
    fun getEffectPath(url: String):String?{
        return getFilePath(sEffectPath,getKey(url))
    }

    fun getAnimPath(url:String):String?{
        return getFilePath(sAnimPath, getKey(url))
    }
    fun getFilterPath(url:String):String?{
        return getFilePath(sFilterPath, getKey(url))
    }
    fun getStickerPath(url:String):String?{
        return getFilePath(sSickerPath,getKey(url))
    }
    fun getSubtitlePath(url:String):String?{
        return getFilePath(sSubtitlePath,getKey(url))
    }
    fun getMusicPath(url:String):String?{
        // Music is the only category that adds an extension, so a URL with hash 42 maps to
        // "42.mp3".
        return getFilePath(sMusicPath, getKey(url) + ".mp3")
    }

    fun getFlowerPath(url:String):String?{
        return getFilePath(sFlowerPath, getKey(url))
    }
    fun getPresetPath(url:String):String?{
        return getFilePath(sAssetPath,getKey(url))
    }
    /**
     * Media, export and liquify-mask names are used as given, without hashing.
     */
    fun getMediaPath(name:String):String?{
        return getFilePath(sMediaPath, name)
    }

    fun getTtfPath(url:String):String?{
        return getFilePath(sTtfPath,getKey(url))
    }
    fun getMaskPath(url:String):String?{
        return getFilePath(sMaskPath, getKey(url))
    }

    fun getExportPath(name:String):String?{
        return getFilePath(sDownloadPath,name)
    }

    fun getLiquifyMaskPath(name:String):String?{
        return getFilePath(sTemporaryPath,name)
    }

    @JvmStatic
    fun getKey(url: String):String{
        return url.hashCode().toString()
    }

    fun getDownPath(url:String):String?{
        return getFilePath(sDownloadPath,getKey(url))
    }

    /**
     * Adds up the sizes of the temp, download and template folders and divides by one million. A
     * total of 2,500,000 gives 2.5. Uninitialized folders are skipped.
     */
    fun getCacheSize():Float{
        var size = 0f
        sTemporaryPath?.let {
            size +=PathUtils.getFolderSize(File(it))
        }
        sDownloadPath?.let {
            size +=PathUtils.getFolderSize(File(it))
        }
        sTemplatePath?.let {
            size +=PathUtils.getFolderSize(File(it))
        }
        return size / 1000/1000
    }
    /**
     * Deletes the temp, download and template folders themselves, not just their contents. Of the
     * getters here, only getDraftPath runs checkPath to recreate a folder.
     */
    fun clearCache(){
        sTemporaryPath?.let {
            deleteAll(File(it))
        }
        sDownloadPath?.let {
            deleteAll(File(it))
        }
        sTemplatePath?.let {
            deleteAll(File(it))
        }
    }

    /**
     * A null path counts as not downloaded.
     */
    fun isDownload(path:String?):Boolean{
        return path != null && path.fileExists()
    }

    fun clearTemporary(){
       sTemporaryPath?.let {
           deleteAll(File(it))
       }
    }

    /**
     * Deletes depth first and removes each directory after its children. Any exception is printed
     * and stops the walk, leaving the rest in place.
     */
    fun deleteAll(file: File) {
        if (file.exists()) {
            try {
                if (file.isFile) {
                    file.delete()
                    return
                }
                val children = file.list()
                if (children != null && children != null && children.size == 0) {
                    file.delete()
                    return
                }
                val files = file.listFiles()
                if (files != null && file.length() > 0) for (f in files) deleteAll(f)
                file.delete()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Replaces an existing destination. It returns the destination path only when the source is an
     * existing regular file and dstPath is non-null, and otherwise returns null.
     */
    fun moveFile(srcPath: String, dstPath: String?): String? {
        val file = File(srcPath)
        var ret: String? = null
        if (file.exists() && file.isFile && dstPath != null) {
            val newFile = File(dstPath)
            if (newFile.exists()) newFile.delete()
            file.renameTo(newFile)
            ret = getFilePath(newFile)
        }
        return ret
    }

    /**
     * A path that is a file is read directly. For a folder, the text file whose name matches
     * config is searched for first. It returns null for an empty path or when no match is found.
     */
    fun readFile(path: String?, config: String?): String? {
        if (path == null || path.length == 0) return null
        val field = File(path)
        return if (field.isFile) {
            FileUtils.readTxtFile(field)
        } else {
            val configPath = getConfigPath(path, config)
            if (configPath != null) FileUtils.readTxtFile(configPath) else null
        }
    }

    /**
     * Gives the folder holding the matched config file, so files stored next to it can be
     * resolved.
     */
    fun getConfigParentPath(path: String?, config: String?): String? {
        val configPath = getConfigPath(path, config)
        return if (configPath != null) File(configPath).parent else null
    }

    /**
     * With no name, or when the path is already a file, it returns filePath unchanged. Only a
     * non-file path is scanned.
     */
    private fun getConfigPath(filePath: String?, name: String?): String? {
        if (TextUtils.isEmpty(name)) {
            return filePath
        }
        if (filePath != null) {
            val field = File(filePath)
            if (!field.isFile) return scanConfigPath(field, name, 0)
        }
        return filePath
    }

    // [n]/[id]/config.json 3layer
    private fun scanConfigPath(directory: File?, name: String?, level: Int): String? {
        // Searches depth 0 to 2 below the start folder, so root/n/id/config.json is found but a
        // file one level deeper is not. At each level the files are checked before any subfolder,
        // and the first match in listing order wins.
        if (directory != null && name != null && level < 3) {
            if (directory.isFile) return if (PathUtils.isContains(directory.name, name)) getFilePath(directory) else null
            val files = directory.listFiles()
            if (files != null && files.size != 0) {
                // 查找config.json
                for (f in files) {
                    if (f.isFile && PathUtils.isContains(f.name, name)) {
                        return getFilePath(f)
                    }
                }
                // 遍历子文件夹
                for (f in files) {
                    if (f.isDirectory) {
                        val path = scanConfigPath(f, name, level + 1)
                        if (!TextUtils.isEmpty(path)) return path
                    }
                }
            }
        }
        return null
    }
    fun checkPath(path: File, excludeNoMediaFile: Boolean = false) {
        PathUtils.checkPath(path, excludeNoMediaFile)
    }

    /**
     * The getFilePath overloads turn an empty result from PathUtils into null, so callers only
     * need a null check.
     */
    fun getFilePath(dir: String?, name: String?): String? {
        val path = PathUtils.getFilePath(dir, name)
        return if (null == path || "" == path) null else path
    }

    fun getFilePath(path: String): String? {
        val string = PathUtils.getFilePath(path)
        return if (null == string || "" == string) null else string
    }

    fun getFilePath(file: File?): String? {
        val string = PathUtils.getFilePath(file)
        return if (null == string || "" == string) null else string
    }

}
