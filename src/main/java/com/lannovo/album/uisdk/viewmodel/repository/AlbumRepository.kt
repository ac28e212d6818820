/*
 * Queries the media store's files table for images, videos or both, optionally limited to one
 * folder, and turns each row into an AlbumItem. The three public methods differ only in the media
 * types they pass. selection builds the WHERE clause and its arguments, and DirectoryRepository
 * reuses it with an empty folder id.
 */
package com.lannovo.album.uisdk.viewmodel.repository

import android.content.ContentResolver
import android.provider.MediaStore
import com.lannovo.album.api.bean.MediaType
import com.lannovo.album.uisdk.bean.AlbumItem

/**
 * Reads images and videos from the media store, newest first; an empty folder id means every
 * folder.
 */
object AlbumRepository {
    internal val URI = MediaStore.Files.getContentUri("external")
    internal const val TYPE = MediaStore.Files.FileColumns.MEDIA_TYPE
    internal const val BUCKET_ID = "bucket_id"
    internal const val BUCKET_NAME = "bucket_display_name"
    private const val DURATION = "duration"
    internal const val IMAGE = MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
    internal const val VIDEO = MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO

    fun getMediaList(resolver: ContentResolver, id: String) = query(resolver, id, IMAGE, VIDEO)

    fun getVideoList(resolver: ContentResolver, id: String) = query(resolver, id, VIDEO)

    fun getPhotoList(resolver: ContentResolver, id: String) = query(resolver, id, IMAGE)

    /**
     * The selection of [types] (and of folder [id] when it is not empty) as SQL with its
     * arguments.
     */
    internal fun selection(id: String, vararg types: Int): Pair<String, Array<String>> {
        // There is one placeholder per type, so two types give "media_type IN (?,?)" with the type
        // values as string arguments in the same order; a folder id appends a third argument.
        var selection = "$TYPE IN (${types.joinToString(",") { "?" }})"
        val args = types.map { it.toString() }.toMutableList()
        if (id.isNotEmpty()) {
            selection += " AND $BUCKET_ID=?"
            args.add(id)
        }
        return Pair(selection, args.toTypedArray())
    }

    private fun query(resolver: ContentResolver, id: String, vararg types: Int): List<AlbumItem> {
        val list = ArrayList<AlbumItem>()
        val (selection, args) = selection(id, *types)
        // The projection order fixes the column indexes: 0 path, 1 media type, 2 duration. A null
        // cursor yields an empty list, and use closes the cursor.
        resolver.query(
            URI, arrayOf(MediaStore.MediaColumns.DATA, TYPE, DURATION), selection, args,
            MediaStore.MediaColumns.DATE_ADDED + " DESC"
        )?.use {
            while (it.moveToNext()) {
                // Duration is read only for videos; images get 0.
                val video = it.getInt(1) == VIDEO
                list.add(
                    AlbumItem(
                        it.getString(0), if (video) it.getLong(2) else 0,
                        if (video) MediaType.TYPE_VIDEO else MediaType.TYPE_IMAGE
                    )
                )
            }
        }
        return list
    }
}
