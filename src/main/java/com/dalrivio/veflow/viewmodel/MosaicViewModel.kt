/*
 * Keeps the currently chosen MosaicInfo in LiveData. setCurrent posts it, so observers receive it
 * on the main thread.
 */
package com.dalrivio.veflow.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.dalrivio.veflow.bean.data.MosaicInfo

class MosaicViewModel : ViewModel() {
    var currentMosaic: MutableLiveData<MosaicInfo> = MutableLiveData()

    fun setCurrent(info: MosaicInfo?) {
        currentMosaic.postValue(info)
    }

}
