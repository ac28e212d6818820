/*
 * Reads every row of the device's external audio or video MediaStore table and turns each into a
 * MusicInfo wrapping a NetworkData, emitting the whole list once as a cold Flow that runs on
 * Dispatchers.IO. Both getters query with no projection, selection or sort order, walk the cursor
 * from first to last row, substitute fixed values for null columns and then sort the list longest
 * first. The cursor is closed by use before the list is emitted. The two getters share no state,
 * and each new collection runs the query again.
 */
package com.dalrivio.music.viewmodel.repository

import android.content.Context
import android.content.ContentUris
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import com.alvaza.utils.UriUtils
import com.dalrivio.common.utils.CommonUtils
import com.dalrivio.music.bean.MusicInfo
import com.dalrivio.music.bean.NetworkData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

object MediaStoreRepository {
    fun getMusicAll(context: Context): Flow<List<MusicInfo>> {
        return flow {
            val musicList = ArrayList<MusicInfo>()
            // If the resolver or the query yields null, the use block is skipped and an empty list
            // is still emitted.
            context.contentResolver?.query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, null
            )?.use { cursor ->
                if (cursor.moveToFirst()) {
                    // Null id, artist, title and year columns fall back to a random id, "unknown"
                    // and a fixed date string; the type is always "mp3" and the cover slot starts
                    // empty, to be filled in below.
                    do {
                        val music =
                            MusicInfo(
                                NetworkData(
                                    cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media._ID))
                                        ?: CommonUtils.getRandomId(),
                                    cursor.getString(
                                        cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST)
                                    ) ?: "unknown",
                                    cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE))
                                        ?: "unknown",
                                    cursor.getInt(
                                        cursor.getColumnIndex(MediaStore.Audio.Media.DURATION)
                                    ),
                                    cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA)),
                                    "", "mp3",
                                    cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.YEAR))
                                        ?: "1907-01-01",
                                    0, 0, "", "", ""
                                )
                            )
                        // localPath repeats the DATA column that is already passed as the
                        // NetworkData path.
                        music.localPath =
                            cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA))

                        val albumId =
                            cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID))
                        var coverPath = ""
                        coverPath = if (albumId > 0) {
                            val uri = ContentUris.withAppendedId(
                                Uri.parse("content://media/external/audio/albumart"),
                                albumId
                            )
                            try {
                                val path = UriUtils.getUriLegacyPath(context, uri)
                                path ?: ""
                            } catch (e: Exception) {
                                ""
                            }
                        } else {
                            // With no album id, the cover is looked up per track from the media
                            // row's albumart URI; a track without one has an empty cover. This
                            // branch has no try/catch, so an exception here ends the flow.
                            UriUtils.getUriLegacyPath(
                                context,
                                Uri.parse(
                                    "content://media/external/audio/media/" + music.networkData.id.toString() + "/albumart"
                                )
                            ) ?: ""
                        }
                        // The cover is assigned after construction because it depends on the id
                        // and album id read above.
                        music.networkData.cover = coverPath
                        musicList.add(music)
                    } while (cursor.moveToNext())
                }
                // sortByDescending is stable, so tracks with equal durations keep their cursor
                // order; durations 200000, 350000 and 90000 end up as 350000, 200000, 90000.
                if (musicList.size > 1) {
                    musicList.sortByDescending { it.networkData.duration }
                }
            }
            // Emission happens after the cursor is closed, even when the list is empty.
            emit(musicList)
        }.flowOn(Dispatchers.IO)
    }

    fun getVideoAll(context: Context): Flow<List<MusicInfo>> {
        return flow {
            val musicList = ArrayList<MusicInfo>()
            context.contentResolver?.query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null
            )?.use { cursor ->
                if (cursor.moveToFirst()) {
                    do {
                        // A null id falls back to a random id, which is then used to build the
                        // content URI below.
                        val id = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media._ID))
                            ?: CommonUtils.getRandomId()
                        val uri = Uri.withAppendedPath(
                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id.toString()
                        )
                        // The path is first resolved from the video's content URI through UriUtils
                        // and falls back to the DATA column only when that returns null; unlike
                        // the audio cover lookup, an exception here ends the flow.
                        var path = UriUtils.getUriLegacyPath(context, uri)
                            ?: cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA))
                        val name =
                            cursor.getString(
                                cursor.getColumnIndex(MediaStore.Video.Media.ARTIST)
                            ) ?: "unknown"
                        val title =
                            cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.TITLE))
                                ?: "unknown"
                        // The YEAR column is read only on API 30 (R) and newer; older devices, or
                        // a null value, get the fixed default date string.
                        val year =
                            (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) cursor.getString(
                                cursor.getColumnIndex(MediaStore.Video.Media.YEAR)
                            ) else null) ?: "1907-01-01"
                        // The image slot points at the video file itself rather than at a separate
                        // image.
                        val imgPath = path
                        val duration =
                            cursor.getInt(
                                cursor.getColumnIndex(MediaStore.Video.Media.DURATION)
                            )
                        val music = MusicInfo(
                            NetworkData(
                                id, name, title, duration, path, imgPath, "mp4", year,
                                0, 0, "", "", ""
                            )
                        )
                        music.localPath = path
                        musicList.add(music)
                    } while (cursor.moveToNext())
                }
                if (musicList.size > 1) {
                    // This uses the same stable longest-first ordering as the audio list.
                    musicList.sortByDescending { it.networkData.duration }
                }
            }
            emit(musicList)
        }.flowOn(Dispatchers.IO)
    }
}
