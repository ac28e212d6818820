/*
 * Runs a CategorySource sort query under "cloud_music" for each emitted string, passing the string
 * through. MusicViewModel uses it on its minVer trigger.
 */
package com.dalrivio.veflow.viewmodel

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData

import com.dalrivio.veflow.bean.Sort
import com.dalrivio.veflow.viewmodel.source.CategorySource

import kotlin.Result

internal object SortLiveDataMapper : Function<String, LiveData<Result<List<Sort>>>> {
    override fun apply(input: String): LiveData<Result<List<Sort>>> {
        return CategorySource.getSortData("cloud_music", input)
    }
}
