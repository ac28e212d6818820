/*
 * Gives process-wide ids and the local paths of downloaded server files.
 */
package com.lannovo.album.uisdk.utils

import com.lannovo.album.api.AlbumSdkInit
import com.lannovo.album.uisdk.bean.NetworkData
import java.io.File
import java.util.concurrent.atomic.AtomicLong

object AlbumUtils {
    /**
     * Seeded with the current time and raised atomically, so concurrent calls get distinct ids.
     */
    private val mId = AtomicLong(System.currentTimeMillis())

    /** A new id on each call. */
    fun getRandomId(): Long = mId.incrementAndGet()

    /**
     * Where a downloaded file of the server is kept: folder [dir] of the app's files, named by its
     * id and the server's file name.
     */
    fun getDownloadPath(dir: String, data: NetworkData): String {
        val context = AlbumSdkInit.getContext()
        // Falls back to internal files when external storage is unavailable; id "7" with file
        // "a/clip.mp4" gives 7_clip.mp4.
        val root = File(context.getExternalFilesDir(null) ?: context.filesDir, "album/$dir")
        root.mkdirs()
        return File(root, data.id + "_" + data.file.substringAfterLast('/')).absolutePath
    }
}
