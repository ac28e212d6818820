/*
 * Holds the selected StickerInfo and two lists of Sort groups loaded through CategorySource. The
 * main list is fetched again each time the inherited minVer emits, and the animated list each time
 * _animMinVer is set. Callers can also keep a copy of the animated groups with setAnimList.
 */
package com.dalrivio.veflow.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations

import com.dalrivio.veflow.bean.Sort
import com.dalrivio.veflow.bean.data.StickerInfo
import com.dalrivio.veflow.viewmodel.source.CategorySource

class StickerViewModel : BaseViewModel<Sort>() {

    var currentSticker: MutableLiveData<StickerInfo> = MutableLiveData()

    fun setCurrent(info: StickerInfo?) {
        // postValue can be called from any thread, but if several values are posted before the
        // main thread runs, observers see only the last one.
        currentSticker.postValue(info)
    }


    private val _sortLiveData: LiveData<Result<List<Sort>>> =
        Transformations.switchMap(minVer) { minVer ->
            CategorySource.getSortData("collage_pe", minVer)
        }


    /**
     * 获取所有分组信息
     *
     * @return
     */
    val sortLiveData: LiveData<Result<List<Sort>>>
        get() = _sortLiveData


    private val _animMinVer = MutableLiveData<String>("0")

    private val _animList: ArrayList<Sort> = ArrayList()

    private val _animLiveData: LiveData<Result<List<Sort>>> =
        Transformations.switchMap(_animMinVer) { minVer ->
            CategorySource.getSortData("ani_sticker", minVer)
        }

    fun getAnimLiveData(): LiveData<Result<List<Sort>>> {
        return _animLiveData
    }

    fun setAnimList(list: List<Sort>) {
        _animList.clear()
        _animList.addAll(list)
    }

    fun getAnimList(): List<Sort> {
        return _animList
    }

    fun refreshAnim() {
        // LiveData still dispatches a value equal to the current one, so setting "0" again makes
        // switchMap call getSortData once more and reload the list.
        _animMinVer.value = "0"
    }

}
