/*
 * Builds a paged stream of MusicInfo for one category, read from the app database through
 * MusicPagingSource in pages of ten. Call setCategory before reading pagingData, because the
 * source factory reads the current category each time it creates a source.
 */
package com.dalrivio.music.viewmodel

import androidx.lifecycle.ViewModel
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import com.dalrivio.music.bean.MusicInfo
import com.dalrivio.music.db.AppDatabase
import com.dalrivio.music.entry.MusicSdkInit
import com.dalrivio.music.viewmodel.source.MusicPagingSource
import kotlinx.coroutines.flow.Flow

class MusicCategoryViewModel : ViewModel() {

    private var _category: String = ""

    /**
     * A null category is ignored, so the earlier value stays in effect.
     */
    fun setCategory(category: String?) {
        if (null != category) {
            _category = category
        }
    }

    /**
     * Each read of this property creates a new Pager, so each read returns a separate flow.
     */
    val pagingData: Flow<PagingData<MusicInfo>>
        get() = Pager(
            PagingConfig(pageSize = 10)
        ) {
            MusicPagingSource(AppDatabase.getDatabase(MusicSdkInit.context), _category)
        }.flow
}
