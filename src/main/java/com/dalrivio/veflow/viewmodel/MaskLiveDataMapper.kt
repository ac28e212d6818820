/*
 * Supplies the switchMap function that MaskViewModel applies to minVer. Every emission starts a
 * new CategorySource query for "mask" and ignores the emitted string.
 */
package com.dalrivio.veflow.viewmodel

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData

import com.dalrivio.veflow.bean.data.CategoryInfo
import com.dalrivio.veflow.viewmodel.source.CategorySource

import kotlin.Result

internal object MaskLiveDataMapper : Function<String, LiveData<Result<List<CategoryInfo>>>> {
    override fun apply(input: String?): LiveData<Result<List<CategoryInfo>>> {
        return CategorySource.getData("mask")
    }
}
