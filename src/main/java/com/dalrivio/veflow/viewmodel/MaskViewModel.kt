/*
 * Exposes the "mask" category list as LiveData. It is queried again through MaskLiveDataMapper
 * each time the inherited minVer trigger emits, and maskLiveData returns that chain.
 */
package com.dalrivio.veflow.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations

import com.dalrivio.veflow.bean.data.CategoryInfo

import kotlin.Result

class MaskViewModel : BaseViewModel<CategoryInfo>() {

    private val _maskLiveData: LiveData<Result<List<CategoryInfo>>> =
        Transformations.switchMap(minVer, MaskLiveDataMapper)

    val maskLiveData: LiveData<Result<List<CategoryInfo>>> by lazy {
        _maskLiveData
    }

}
