/*
 * Runs a CategorySource sort query under "skyv" for each emitted string, passing the string as the
 * second argument, so each new value fetches again.
 */
package com.dalrivio.veflow.viewmodel

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData

import com.dalrivio.veflow.bean.Sort
import com.dalrivio.veflow.viewmodel.source.CategorySource

import kotlin.Result

internal object SegmentationSortMapper : Function<String, LiveData<Result<List<Sort>>>> {
    override fun apply(input: String): LiveData<Result<List<Sort>>> {
        return CategorySource.getSortData("skyv", input)
    }
}
