/*
 * Shares the currently chosen collage with observers; setCurrent can post from any thread, null
 * included.
 */
package com.dalrivio.veflow.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dalrivio.veflow.bean.data.CollageInfo

class CollageViewModel: ViewModel() {

    var currentCollage = MutableLiveData<CollageInfo>()

    fun setCurrent(info: CollageInfo?) {
        currentCollage.postValue(info)
    }

}
