package com.dalrivio.music.utils

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

import com.dalrivio.common.utils.PathUtils

import java.io.File

object MusicPathUtils {
    private const val MUSIC = "music"
    private const val DOWNLOAD = "download"
    private const val SUFFIX_MP3 = ".mp3"
    private var sRdRootPath: String? = null
    private var sRdDownLoadPath: String? = null
    private var sRdMusicPath: String? = null

    fun initialize(context: Context, root: File? = null) {
        // Runs only once per process; later calls keep the first root even if they pass a
        // different one.
        if (null != sRdRootPath) return
        //Check permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && null != root) {
            val externalDir = context.getExternalFilesDir(null)
            val rootPath = PathUtils.getFilePath(root)
            val parentPath = externalDir?.parent
            // Permission is needed only when the root lies outside both the parent of the app's
            // external files directory and the app's internal files directory.
            if ((parentPath == null || !rootPath.startsWith(parentPath)) &&
                (context.filesDir == null || !rootPath.startsWith(PathUtils.getFilePath(context.filesDir)))
            ) { //The root dir is out of specified dir, need permission
                if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    //Throw an exception, when no permission.
                    throw IllegalAccessError("Can`t get WRITE_EXTERNAL_STORAGE permission. $rootPath")
                }
            }
        }
        //Get root path.
        val tempRoot = root ?: PathUtils.rootPath ?: (context.getExternalFilesDir("pe") ?: return)
        PathUtils.checkPath(tempRoot)
        sRdRootPath = PathUtils.getFilePath(tempRoot)

        val downloadPath = File(sRdRootPath, "$DOWNLOAD/")
        PathUtils.checkPath(downloadPath)
        sRdDownLoadPath = PathUtils.getFilePath(downloadPath)

        val musicPath = File(sRdRootPath, "$MUSIC/")
        PathUtils.checkPath(musicPath)
        sRdMusicPath = PathUtils.getFilePath(musicPath)
    }

    /**
     * Get music file.
     * @param id resource of music
     * @return file path of music
     */
    fun getMusicPath(id: String): String {
        // The file name is the id's hash code, so the same id always maps to the same file, while
        // two ids with equal hash codes share one file.
        return PathUtils.getFilePath(sRdMusicPath, id.hashCode().toString() + SUFFIX_MP3)
    }

    fun isDownload(path: String?): Boolean {
        return null != path && PathUtils.fileExists(path)
    }
}
