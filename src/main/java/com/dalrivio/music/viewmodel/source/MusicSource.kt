/*
 * Loads music categories and per-category lists from the network as LiveData, merging each item
 * with its stored collect and browse state and its download status. It also reads and edits the
 * database rows behind the collected and browsed lists. fire runs a suspend block on the given
 * context inside a liveData builder, catches exceptions into Result.failure and emits one Result.
 * The two delete methods share one row per song and clear only their own flag while the other flag
 * still applies.
 */
package com.dalrivio.music.viewmodel.source

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import com.dalrivio.common.download.DownloadStatue
import com.dalrivio.music.bean.MusicInfo
import com.dalrivio.music.bean.Sort
import com.dalrivio.music.db.AppDatabase
import com.dalrivio.music.db.entity.Music
import com.dalrivio.music.utils.MusicPathUtils
import com.dalrivio.music.viewmodel.repository.NetworkRepository
import kotlinx.coroutines.Dispatchers
import kotlin.coroutines.CoroutineContext

class MusicSource(private val dataBase: AppDatabase) {
    //Music-library category
    fun getMusicSort(minVer: String): LiveData<Result<List<Sort>>> = fire(Dispatchers.IO) {
        val response = NetworkRepository.getMusicSort(minVer)
        // Only code 0 counts as success; any other code becomes a failure whose message carries
        // the code and msg.
        if (response.code == 0) {
            Result.success(response.sorts)
        } else {
            Result.failure(
                RuntimeException(
                    "response status is ${response.code} and ${response.msg}"
                )
            )
        }
    }

    // Music list of a category
    fun getMusicData(category: String): LiveData<Result<List<MusicInfo>>> = fire(Dispatchers.IO) {
        val response = NetworkRepository.getMusicData(category)
        if (response.code == 0) {
            val resultData = ArrayList<MusicInfo>()
            response.dataList.forEach {
                // Runs one database lookup per item, on the IO context passed to fire.
                val media = getMediaInfo(it.id)
                val music = MusicInfo(it).apply {
                    this.collect = media?.collect ?: false
                    this.browsed = media?.browsed ?: 0
                    this.category = category
                    //校验是否下载在本地
                    downStatue = if (MusicPathUtils.isDownload(this.localPath))
                        DownloadStatue.DOWN_SUCCESS
                    else
                        DownloadStatue.DOWN_NONE
                }
                resultData.add(music)
            }
            Result.success(resultData)
        } else {
            Result.failure(
                RuntimeException(
                    "response status is ${response.code} and ${response.msg}"
                )
            )
        }
    }

    // Music my-collection list
    fun getCollectList() = dataBase.musicDao.getCollectList()

    // Music browsed list
    fun getBrowsedList() = dataBase.musicDao.getBrowsedList()
    fun insertMusic(info: MusicInfo) {
        dataBase.musicDao.insert(Music(info))
    }

    /**
     * A song that is also in the browsed history (browsed > 0) keeps its row with collect cleared.
     * Otherwise the row is deleted, and nothing happens when no row is stored.
     */
    fun deleteCollect(info: MusicInfo) {
        val localMusic = getMediaInfo(info.networkData.id)
        if (localMusic != null) {
            if (localMusic.browsed > 0) {
                localMusic.collect = false
                insertMusic(localMusic)
            } else
                dataBase.musicDao.deleteMusic(Music(localMusic))
        }
    }

    /**
     * Mirror of deleteCollect: a collected song keeps its row with browsed reset to 0, and any
     * other song's row is deleted.
     */
    fun deleteBrowsed(info: MusicInfo) {
        val localMusic = getMediaInfo(info.networkData.id)
        if (localMusic != null) {
            if (localMusic.collect) {
                localMusic.browsed = 0
                insertMusic(localMusic)
            } else
                dataBase.musicDao.deleteMusic(Music(localMusic))
        }
    }

    /**
     * Only the first matching row is used, and null means the song has no stored row.
     */
    private fun getMediaInfo(id: String): MusicInfo? {
        val result = dataBase.musicDao.getMusicInfo(id)
        return if (result.isNotEmpty()) {
            MusicInfo(result[0])
        } else {
            null
        }
    }

    private fun <T> fire(
        context: CoroutineContext,
        block: suspend () -> Result<T>
    ) =
        liveData(context) {
            // Exceptions from the block reach observers as a failure and are not rethrown.
            val result = try {
                block()
            } catch (e: Exception) {
                Result.failure<T>(e)
            }
            // One value is emitted for each run of the block.
            emit(result)
        }
}
