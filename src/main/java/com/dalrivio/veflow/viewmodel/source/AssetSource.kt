/*
 * Builds eighteen preset style entries on the IO dispatcher and emits them once through a LiveData
 * to whoever observes it.
 */
package com.dalrivio.veflow.viewmodel.source

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import com.dalrivio.veflow.bean.info.PresetStyle
import kotlinx.coroutines.Dispatchers

class AssetSource {

    fun getPresetStyleAll(): LiveData<List<PresetStyle>> = liveData(Dispatchers.IO) {
        val list = ArrayList<PresetStyle>()
        // The index names both files, so i=3 gives preset3.zip and the preview preset_3.png.
        for (i in 1..18) {
            list.add(PresetStyle("$i", "asset://preset/preset$i.zip",
                    "file:///android_asset/preset/preset_$i.png"))
        }
        emit(list)
    }
}
