/*
 * Holds the local audio and video lists for a screen. refreshMusic and refreshVideo return flows
 * from MusicStoreSource using the SDK context. The caller collects them and stores the results
 * with setMusicList or setVideoList, so the lists are kept in the ViewModel.
 */
package com.dalrivio.music.viewmodel

import androidx.lifecycle.ViewModel
import com.dalrivio.music.bean.MusicInfo
import com.dalrivio.music.entry.MusicSdkInit
import com.dalrivio.music.viewmodel.source.MusicStoreSource
import kotlinx.coroutines.flow.Flow

class MusicLocalViewModel : ViewModel() {

    private val musicStoreSource = MusicStoreSource()
    fun refreshMusic(): Flow<List<MusicInfo>> {
        return musicStoreSource.getMusicAll(MusicSdkInit.context)
    }

    /**
     * getMusicList hands out this same list object, so callers holding it see later replacements.
     */
    private val _musicList: MutableList<MusicInfo> = ArrayList()
    fun getMusicList(): MutableList<MusicInfo> = _musicList
    /**
     * Clears and refills the list in place rather than reassigning it, which keeps earlier
     * references from getMusicList valid.
     */
    fun setMusicList(list: List<MusicInfo>) {
        _musicList.clear()
        _musicList.addAll(list)
    }

    fun refreshVideo(): Flow<List<MusicInfo>> {
        return musicStoreSource.getVideoAll(MusicSdkInit.context)
    }

    private val _videoList: MutableList<MusicInfo> = ArrayList()
    fun getVideoList(): MutableList<MusicInfo> = _videoList
    fun setVideoList(list: List<MusicInfo>) {
        _videoList.clear()
        _videoList.addAll(list)
    }
}
