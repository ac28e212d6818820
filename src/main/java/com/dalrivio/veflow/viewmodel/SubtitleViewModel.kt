/*
 * Holds the selected SubtitleInfo and four separately refreshable lists: text groups, animated
 * subtitle groups, flower categories and preset styles. Each list is a switchMap over its own
 * trigger LiveData, so assigning a new value to a trigger re-runs the lookup. Setter and getter
 * pairs keep a local copy of each loaded list.
 */
package com.dalrivio.veflow.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations

import com.dalrivio.veflow.bean.Sort
import com.dalrivio.veflow.bean.data.CategoryInfo
import com.dalrivio.veflow.bean.data.SubtitleInfo
import com.dalrivio.veflow.bean.info.PresetStyle
import com.dalrivio.veflow.viewmodel.source.AssetSource
import com.dalrivio.veflow.viewmodel.source.CategorySource

/**
 * 字幕花字
 * @property currentSubtitle MutableLiveData<SubtitleInfo?>
 */
class SubtitleViewModel : BaseViewModel<Sort>() {


    var currentSubtitle: MutableLiveData<SubtitleInfo> = MutableLiveData()

    fun setCurrent(info: SubtitleInfo?) {
        currentSubtitle.postValue(info)
    }

    /**
     * It is only re-queried when the inherited minVer emits, not when any of the triggers below
     * change.
     */
    private val _bubbleSortLiveData: LiveData<Result<List<Sort>>> =
        Transformations.switchMap(minVer) { minVer ->
            CategorySource.getSortData("text", minVer)
        }


    /**
     * 获取所有分组信息
     *
     * @return
     */
    val bubbleLiveData: LiveData<Result<List<Sort>>>
        get() = _bubbleSortLiveData


    /**
     * Starts at "0", so the first observer of _animLiveData triggers a fetch with version "0".
     */
    private val _animMinVer = MutableLiveData<String>("0")

    private val _animList: ArrayList<Sort> = ArrayList()

    private val _animLiveData: LiveData<Result<List<Sort>>> =
        Transformations.switchMap(_animMinVer) { minVer ->
            CategorySource.getSortData("ani_subtitle", minVer)
        }

    fun getAnimLiveData(): LiveData<Result<List<Sort>>> {
        return _animLiveData
    }

    fun setAnimList(list: List<Sort>) {
        _animList.clear()
        _animList.addAll(list)
    }

    /**
     * Returns the backing ArrayList itself, so a later setAnimList also changes what earlier
     * callers hold.
     */
    fun getAnimList(): List<Sort> {
        return _animList
    }

    fun refreshAnim() {
        // Must run on the main thread, because it uses setValue rather than postValue.
        _animMinVer.value = "0"
    }


    private val _flowerMinVer = MutableLiveData<String>("0")

    private val _flowerList: ArrayList<CategoryInfo> = ArrayList()

    private val _flowerLiveData: LiveData<Result<List<CategoryInfo>>> =
        Transformations.switchMap(_flowerMinVer) {
            // The emitted value is ignored, so getData takes no version and any value set on
            // _flowerMinVer reloads the list.
            CategorySource.getData("flower")
        }


    fun getFlowerLiveData(): LiveData<Result<List<CategoryInfo>>> {
        return _flowerLiveData
    }

    fun setFlowerList(list: List<CategoryInfo>) {
        _flowerList.clear()
        _flowerList.addAll(list)
    }

    fun getFlowerList(): List<CategoryInfo> {
        return _flowerList
    }

    fun refreshFlower() {
        // The empty string differs from the initial "0", but this does not matter, because the
        // lambda never reads the value.
        _flowerMinVer.value = ""
    }

    //------------------------------------预设样式------------------------------------------

    private val _assetSource = AssetSource()

    private val _presetMinVer = MutableLiveData<String>("0")

    private val _presetList: ArrayList<PresetStyle> = ArrayList()

    private val _presetLiveData: LiveData<List<PresetStyle>> =
        Transformations.switchMap(_presetMinVer) {
            // The result is a plain List without a Result wrapper, unlike the category queries
            // above.
            _assetSource.getPresetStyleAll()
        }

    fun getPresetLiveData(): LiveData<List<PresetStyle>> {
        return _presetLiveData
    }

    fun setPresetList(list: List<PresetStyle>) {
        _presetList.clear()
        _presetList.addAll(list)
    }

    fun getPresetList(): List<PresetStyle> {
        return _presetList
    }

    fun refreshPreset() {
        // Like refreshFlower, only the fact that a value was set matters, so setting it starts a
        // fresh getPresetStyleAll call.
        _presetMinVer.value = ""
    }
}
