/*
 * Provides the "skyv" sort list, which is queried again whenever minVer emits, and counts model
 * download attempts.
 */
package com.dalrivio.veflow.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations

import com.dalrivio.veflow.bean.Sort

import kotlin.Result

class SegmentationViewModel : BaseViewModel<Sort>() {

    private var downloadModelNum: Int = 0

    private val sortLiveData: LiveData<Result<List<Sort>>> =
        Transformations.switchMap(minVer, SegmentationSortMapper)

    fun getSortLiveData(): LiveData<Result<List<Sort>>> {
        return sortLiveData
    }

    fun addDownModel() {
        downloadModelNum++
    }

    /**
     * Returns true until addDownModel has run three times. Counts of 0, 1 and 2 give true, and 3
     * or more give false.
     */
    fun isCancelDownloadModel(): Boolean {
        return downloadModelNum < 3
    }

}
