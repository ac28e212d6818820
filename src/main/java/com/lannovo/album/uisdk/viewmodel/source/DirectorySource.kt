/*
 * Loads directory info on the IO dispatcher and returns it as LiveData; the type value picks the
 * DirectoryRepository query, and fire emits its single result.
 */
package com.lannovo.album.uisdk.viewmodel.source

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import com.lannovo.album.api.AlbumSdkInit
import com.lannovo.album.uisdk.bean.DirectoryInfo
import com.lannovo.album.uisdk.viewmodel.repository.DirectoryRepository
import kotlinx.coroutines.Dispatchers
import kotlin.coroutines.CoroutineContext

class DirectorySource {

    /**
     * 媒体类型
     */
    fun getAllDirectory(type: Int = 0):
            LiveData<List<DirectoryInfo>> = fire(Dispatchers.IO) {
        val resolver = AlbumSdkInit.getContext().contentResolver
        // 0 calls getMediaList, 1 getVideoList and 2 getPhotoList; any other type, such as 3 or
        // -1, also calls getPhotoList.
        when (type) {
            0 -> {
                DirectoryRepository.getMediaList(resolver)
            }
            1 -> {
                DirectoryRepository.getVideoList(resolver)
            }
            2 -> {
                DirectoryRepository.getPhotoList(resolver)
            }
            else -> {
                DirectoryRepository.getPhotoList(resolver)
            }
        }
    }

    private fun <T> fire(context: CoroutineContext, block: suspend () -> T): LiveData<T> {
        // Each call builds a new LiveData, so every getAllDirectory call runs its own query once
        // that LiveData becomes active, and emits one list.
        return liveData(context) {
            emit(block())
        }
    }
}
