/*
 * Groups the media store's image and video rows by folder into DirectoryInfo entries that count
 * their items. Rows arrive newest first and the LinkedHashMap keeps first-seen order, so the
 * folder with the newest item comes first and each cover is its folder's first row.
 */
package com.lannovo.album.uisdk.viewmodel.repository

import android.content.ContentResolver
import android.provider.MediaStore
import com.lannovo.album.uisdk.bean.DirectoryInfo
import com.lannovo.album.uisdk.viewmodel.repository.AlbumRepository.BUCKET_ID
import com.lannovo.album.uisdk.viewmodel.repository.AlbumRepository.BUCKET_NAME
import com.lannovo.album.uisdk.viewmodel.repository.AlbumRepository.IMAGE
import com.lannovo.album.uisdk.viewmodel.repository.AlbumRepository.VIDEO

/**
 * The media store's folders holding images and/or videos; the cover is the newest item of each.
 */
object DirectoryRepository {

    fun getMediaList(resolver: ContentResolver) = query(resolver, IMAGE, VIDEO)

    fun getVideoList(resolver: ContentResolver) = query(resolver, VIDEO)

    fun getPhotoList(resolver: ContentResolver) = query(resolver, IMAGE)

    private fun query(resolver: ContentResolver, vararg types: Int): List<DirectoryInfo> {
        val map = LinkedHashMap<String, DirectoryInfo>()
        val (selection, args) = AlbumRepository.selection("", *types)
        resolver.query(
            AlbumRepository.URI, arrayOf(BUCKET_ID, BUCKET_NAME, MediaStore.MediaColumns.DATA),
            selection, args, MediaStore.MediaColumns.DATE_ADDED + " DESC"
        )?.use {
            while (it.moveToNext()) {
                // Rows without a folder id are skipped and not counted.
                val id = it.getString(0) ?: continue
                val info = map[id]
                // Rows A, B, A give A with count 2 and the first A's path as cover, then B with
                // count 1; a null folder name becomes empty.
                map[id] = info?.copy(count = info.count + 1) ?: DirectoryInfo(id, it.getString(1) ?: "", it.getString(2), 1)
            }
        }
        return map.values.toList()
    }
}
