/*
 * Holds the selected music, a "cloud_music" sort list and the music effects. The sort list is
 * queried again through SortLiveDataMapper whenever the inherited minVer emits, and that value is
 * passed along. getMusicEffect reads synchronously from this view model's own MusicSource.
 */
package com.dalrivio.veflow.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations

import com.dalrivio.veflow.bean.Sort
import com.dalrivio.veflow.bean.data.MusicInfo
import com.dalrivio.veflow.bean.info.MusicEffectInfo
import com.dalrivio.veflow.viewmodel.source.MusicSource

import kotlin.Result

class MusicViewModel : BaseViewModel<Sort>() {
    private val _musicSource = MusicSource()

    var currentMusic: MutableLiveData<MusicInfo> = MutableLiveData()

    fun setCurrent(info: MusicInfo?) {
        currentMusic.postValue(info)
    }

    private val _sortLiveData: LiveData<Result<List<Sort>>> =
        Transformations.switchMap(minVer, SortLiveDataMapper)

    val sortLiveData: LiveData<Result<List<Sort>>> by lazy {
        _sortLiveData
    }

    fun getMusicEffect(): List<MusicEffectInfo> {
        return _musicSource.getMusicEffect()
    }

}
