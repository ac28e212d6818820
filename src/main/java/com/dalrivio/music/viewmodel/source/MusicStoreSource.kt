/*
 * Passes MediaStore queries for audio and video through to MediaStoreRepository. Both return flows
 * of MusicInfo lists, and this class keeps no state of its own.
 */
package com.dalrivio.music.viewmodel.source

import android.content.Context
import com.dalrivio.music.bean.MusicInfo
import com.dalrivio.music.viewmodel.repository.MediaStoreRepository
import kotlinx.coroutines.flow.Flow

class MusicStoreSource {
    // Music from MediaStore
    fun getMusicAll(context: Context): Flow<List<MusicInfo>> = MediaStoreRepository.getMusicAll(context)

    // Local Video
    fun getVideoAll(context: Context): Flow<List<MusicInfo>> = MediaStoreRepository.getVideoAll(context)
}
