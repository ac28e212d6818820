/*
 * Keeps the chosen SubtitleExtInfo and the Sort groups of the "text_template" category. switchMap
 * fetches these from CategorySource again each time the inherited minVer emits, and passes that
 * value on as the version argument.
 */
package com.dalrivio.veflow.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations

import com.dalrivio.veflow.bean.Sort
import com.dalrivio.veflow.bean.data.SubtitleExtInfo
import com.dalrivio.veflow.viewmodel.source.CategorySource

/**
 * 字幕模板
 * @property currentSubtitleTemplate MutableLiveData<SubtitleExtInfo>
 */
class SubtitleTemplateViewModel : BaseViewModel<Sort>() {


    var currentSubtitleTemplate: MutableLiveData<SubtitleExtInfo> = MutableLiveData()

    fun setCurrent(info: SubtitleExtInfo?) {
        // postValue is safe to call from any thread, and passing null leaves observers with a null
        // value.
        currentSubtitleTemplate.postValue(info)
    }

    private val _sortLiveData: LiveData<Result<List<Sort>>> =
        Transformations.switchMap(minVer) { minVer ->
            CategorySource.getSortData("text_template", minVer)
        }


    val sortLiveData: LiveData<Result<List<Sort>>>
        get() = _sortLiveData
}
