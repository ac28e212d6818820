/*
 * Loads album items for one id on the IO dispatcher and returns them as LiveData; the statue value
 * picks the AlbumRepository query, and fire emits its single result.
 */
package com.lannovo.album.uisdk.viewmodel.source

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import com.lannovo.album.api.AlbumSdkInit
import com.lannovo.album.uisdk.bean.AlbumItem
import com.lannovo.album.uisdk.viewmodel.repository.AlbumRepository
import kotlinx.coroutines.Dispatchers
import kotlin.coroutines.CoroutineContext

class AlbumSource {

    /**
     * 媒体类型
     */
    fun getAllMedia(statue: Int = 0, id: String):
            LiveData<List<AlbumItem>> = fire(Dispatchers.IO) {
        val resolver = AlbumSdkInit.getContext().contentResolver
        // 0 loads all media, 1 videos and 2 photos; any other value, such as 3 or -1, also loads
        // photos.
        when (statue) {
            0 -> {
                AlbumRepository.getMediaList(resolver, id)
            }
            1 -> {
                AlbumRepository.getVideoList(resolver, id)
            }
            2 -> {
                AlbumRepository.getPhotoList(resolver, id)
            }
            else -> {
                AlbumRepository.getPhotoList(resolver, id)
            }
        }
    }

    private fun <T> fire(context: CoroutineContext, block: suspend () -> T): LiveData<T> {
        // The liveData builder runs block in the given context only after the LiveData first
        // becomes active, so no query runs until something observes it.
        return liveData(context) {
            emit(block())
        }
    }
}
