/*
 * Supplies the switchMap function that runs a fresh CategorySource query for "flow_model_list" on
 * every emission. It ignores the emitted string.
 */
package com.dalrivio.veflow.viewmodel

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData

import com.dalrivio.veflow.bean.data.CategoryInfo
import com.dalrivio.veflow.viewmodel.source.CategorySource

import kotlin.Result

internal object HomeExampleMapper : Function<String, LiveData<Result<List<CategoryInfo>>>> {
    override fun apply(input: String?): LiveData<Result<List<CategoryInfo>>> {
        return CategorySource.getData("flow_model_list")
    }
}
