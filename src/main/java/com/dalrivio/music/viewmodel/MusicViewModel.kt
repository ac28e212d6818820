/*
 * Keeps the music screens' state: collected and browsed tracks from the database, recommended
 * tracks, the category list, the selected category and the track being downloaded. Each refresh
 * trigger is a MutableLiveData whose new value makes Transformations.switchMap ask MusicSource for
 * a fresh LiveData, which observers then receive. Converted results are cached in plain lists
 * through the add methods. Loading categories drives recommendations: addSortList requests them
 * for the first category, and closeCategory repeats that only while the first category is
 * selected.
 */
package com.dalrivio.music.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dalrivio.common.download.DownloadStatue
import com.dalrivio.music.bean.MusicInfo
import com.dalrivio.music.bean.NetworkData
import com.dalrivio.music.bean.Sort
import com.dalrivio.music.db.AppDatabase
import com.dalrivio.music.db.entity.Music
import com.dalrivio.music.entry.MusicSdkInit
import com.dalrivio.music.utils.MusicPathUtils
import com.dalrivio.music.viewmodel.source.MusicSource
import kotlin.Result
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MusicViewModel : ViewModel() {

    private var mMusicSource: MusicSource = MusicSource(
        AppDatabase.getDatabase(MusicSdkInit.context)
    )

    init {
        val db = AppDatabase.getDatabase(MusicSdkInit.context)
        mMusicSource = MusicSource(db)
    }

    /**
     * Starting with a value makes the list load as soon as the mapped LiveData is observed. The
     * lambdas ignore the string itself.
     */
    private val _collectRefresh: MutableLiveData<String> = MutableLiveData("0")
    private val _browsedRefresh: MutableLiveData<String> = MutableLiveData("0")

    private val _collectLiveData: LiveData<List<Music>> =
        Transformations.switchMap(_collectRefresh) {
            mMusicSource.getCollectList()
        }

    private val _browsedLiveData: LiveData<List<Music>> =
        Transformations.switchMap(_browsedRefresh) {
            mMusicSource.getBrowsedList()
        }

    fun getCollectLiveData(): LiveData<List<Music>> = _collectLiveData
    fun getBrowsedLiveData(): LiveData<List<Music>> = _browsedLiveData

    /**
     * Setting a value, even an equal one, makes switchMap call getCollectList again. Because it
     * uses value, this must run on the main thread.
     */
    fun refreshCollect() {
        _collectRefresh.value = ""
    }

    fun refreshBrowsed() {
        _browsedRefresh.value = ""
    }

    private val _collectList: MutableList<MusicInfo> = ArrayList()
    /**
     * Rebuilds the cache from database rows. Each Music is wrapped in a MusicInfo, and its collect
     * flag, browsed count and category are copied over. downStatue is DOWN_SUCCESS when
     * MusicPathUtils reports the info's localPath as downloaded, otherwise DOWN_NONE.
     */
    fun addCollectList(musicList: List<Music>) {
        _collectList.clear()
        musicList.forEach { m ->
            val info = MusicInfo(NetworkData(m)).apply {
                collect = m.collect
                browsed = m.browsed
                category = m.category
                downStatue = if (MusicPathUtils.isDownload(localPath)) {
                    DownloadStatue.DOWN_SUCCESS
                } else {
                    DownloadStatue.DOWN_NONE
                }
            }
            _collectList.add(info)
        }
    }

    fun getCollectList(): MutableList<MusicInfo> {
        return _collectList
    }

    private val _browsedList: MutableList<MusicInfo> = ArrayList()
    /**
     * Does the same conversion as addCollectList, applied to the browsed rows.
     */
    fun addBrowsedList(musicList: List<Music>) {
        _browsedList.clear()
        musicList.forEach { m ->
            val info = MusicInfo(NetworkData(m)).apply {
                collect = m.collect
                browsed = m.browsed
                category = m.category
                downStatue = if (MusicPathUtils.isDownload(localPath)) {
                    DownloadStatue.DOWN_SUCCESS
                } else {
                    DownloadStatue.DOWN_NONE
                }
            }
            _browsedList.add(info)
        }
    }

    fun getBrowsedList(): MutableList<MusicInfo> {
        return _browsedList
    }

    /**
     * Toggles collection. A collected track is unmarked and removed with deleteCollect; otherwise
     * it is marked and saved with insertMusic. The flag flips on an IO thread, so the passed
     * object changes after this returns.
     */
    fun addCollect(music: MusicInfo) {
        viewModelScope.launch(Dispatchers.IO) {
            if (music.collect) {
                music.collect = false
                mMusicSource.deleteCollect(music)
            } else {
                music.collect = true
                //设置为收藏
                mMusicSource.insertMusic(music)
            }
        }
    }

    /**
     * Increments the count on the passed object before saving it. For example, browsed 2 becomes 3
     * and then goes to insertMusic.
     */
    fun addBrowsed(music: MusicInfo) {
        viewModelScope.launch(Dispatchers.IO) {
            music.browsed++
            mMusicSource.insertMusic(music)
        }
    }

    fun deleteBrowsed(music: MusicInfo) {
        viewModelScope.launch(Dispatchers.IO) {
            mMusicSource.deleteBrowsed(music)
        }
    }

    /**
     * This has no initial value, so recommendations load only after refreshCommend sets a category
     * id, which is passed to getMusicData.
     */
    private val _recommendRefresh: MutableLiveData<String> = MutableLiveData()
    private val _recommendLiveData: LiveData<Result<List<MusicInfo>>> =
        Transformations.switchMap(_recommendRefresh) {
            mMusicSource.getMusicData(it)
        }

    /**
     * 获取推荐背景音乐列表
     */
    fun getRecommendLiveData(): LiveData<Result<List<MusicInfo>>> = _recommendLiveData

    /**
     * 刷新推荐背景
     */
    private fun refreshCommend(id: String) {
        // Uses value rather than postValue, so addSortList and closeCategory must be called on the
        // main thread.
        _recommendRefresh.value = id
    }

    private val _recommendList: MutableList<MusicInfo> = ArrayList()
    /**
     * 关闭分类FRAGMENT，显示推荐背景
     */
    fun closeCategory() {
        // Reloads recommendations only when a category is selected and it is the first stored one.
        // For example, with sorts A and B: if A is selected, A's id is requested again; if B is
        // selected, nothing happens.
        val id = _categoryLiveData.value?.id
        if (id != null && _sortList.size > 0 && _sortList[0].id == id) {
            refreshCommend(id)
        }
    }
    fun addRecommendList(musicList: List<MusicInfo>){
        _recommendList.clear()
        _recommendList.addAll(musicList)
    }
    fun getRecommendList(): MutableList<MusicInfo> = _recommendList

    /**
     * Starts with a value so the category list is requested as soon as _sortLiveData is observed.
     */
    private val _minVer: MutableLiveData<String> = MutableLiveData("0")
    private val _sortLiveData: LiveData<Result<List<Sort>>>
    init {
        // Assigned here because the property has no initializer. This runs after _minVer is
        // created, so switchMap gets a non-null source.
        _sortLiveData = Transformations.switchMap(_minVer) {
            mMusicSource.getMusicSort(it)
        }
    }

    /**
     * 分类列表
     */
    fun getSortLiveData(): LiveData<Result<List<Sort>>> = _sortLiveData
    /**
     * 刷新分类
     */
    fun refreshSort(minVer: String = "0") {
        _minVer.value = minVer
    }


    private val _sortList: MutableList<Sort> = ArrayList()
    fun addSortList(sortList: List<Sort>) {
        // Appends to any earlier entries. Recommendations are requested for the first category of
        // the passed list, and an empty list requests none.
        _sortList.addAll(sortList)
        //加载第一个分类的推荐音乐
        if (sortList.size > 0) {
            refreshCommend(sortList[0].id)
        }
    }

    fun getSortList(): List<Sort> {
        return _sortList
    }

    private val _categoryLiveData: MutableLiveData<Sort> = MutableLiveData()

    fun getMusicCategoryLiveData(): MutableLiveData<Sort> = _categoryLiveData
    /**
     * 选中分类
     */
    fun refreshCategory(sort: Sort) {
        // postValue allows calls from any thread, but closeCategory may read the previous
        // selection until the post is delivered.
        _categoryLiveData.postValue(sort)
    }

    private val _musicDownloadLiveData: MutableLiveData<MusicInfo> = MutableLiveData()
    fun getMusicDownloadLiveData(): MutableLiveData<MusicInfo> = _musicDownloadLiveData
    fun refreshDownloadMusic(music: MusicInfo) {
        // postValue allows calls off the main thread. If several posts happen before delivery,
        // observers see only the last track.
        _musicDownloadLiveData.postValue(music)
    }
}
