/*
 * Pages one category's music list from the network, page numbers starting at 1. Each item is
 * merged with its stored collect and browse values and marked downloaded when its local file
 * exists. load builds the page and chooses the next key from the server's last page; getRefreshKey
 * restarts from the page holding the anchor position. getMediaInfo reads the stored row by id.
 */
package com.dalrivio.music.viewmodel.source

import androidx.paging.PagingSource
import androidx.paging.PagingState
import com.dalrivio.common.download.DownloadStatue
import com.dalrivio.music.bean.MusicInfo
import com.dalrivio.music.db.AppDatabase
import com.dalrivio.music.utils.MusicPathUtils
import com.dalrivio.music.viewmodel.repository.NetworkRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MusicPagingSource(private val dataBase: AppDatabase, val category: String?) :
    PagingSource<Int, MusicInfo>() {
    override fun getRefreshKey(state: PagingState<Int, MusicInfo>): Int? {
        return state.anchorPosition?.let { anchorPosition ->
            val anchorPage = state.closestPageToPosition(anchorPosition)
            // The key is taken from a neighbour of the closest page: prevKey 2 gives 3, and on
            // page 1 (prevKey null) nextKey 2 gives 1.
            anchorPage?.prevKey?.plus(1) ?: anchorPage?.nextKey?.minus(1)
        }
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, MusicInfo> {
        // The first load has no key, so it asks for page 1.
        val page = params.key ?: 1
        // Stays -1 when category is null or the request yields no last page; paging then stays
        // open only while pages come back non-empty.
        var maxPage = -1
        val musicList = ArrayList<MusicInfo>()
        return try {
        // With a null category nothing is requested, so the page is empty and has no next key.
        category?.let { sort ->
            withContext(Dispatchers.IO) {
                val remoteData = NetworkRepository.getMusicData(sort, page)
                remoteData.pageData.dataList.forEach {
                    val media = getMediaInfo(it.id)
                    val music = MusicInfo(it).apply {
                        // Items with no stored row default to not collected and browsed 0.
                        this.collect = media?.collect ?: false
                        this.browsed = media?.browsed ?: 0
                        this.category = sort
                        //校验是否下载在本地
                        downStatue = if (MusicPathUtils.isDownload(this.localPath))
                            DownloadStatue.DOWN_SUCCESS
                        else
                            DownloadStatue.DOWN_NONE
                    }
                    musicList.add(music)
                }
                maxPage = remoteData.pageData.lastPage
            }
        }

            LoadResult.Page(
                musicList,
                if (page > 1) page - 1 else null,
                if (musicList.isNotEmpty() && (maxPage < 0 || maxPage >= page + 1)) page + 1 else null
            )
        } catch (e: Exception) {
            // Network and database failures both end up here.
            return LoadResult.Error(e)
        }
    }

    /**
     * Only the first matching row is used.
     */
    fun getMediaInfo(id: String): MusicInfo? {
        val result = dataBase.musicDao.getMusicInfo(id)
        return if (result.isNotEmpty()) {
            MusicInfo(result[0])
        } else
            null
    }
}
