/*
 * Exposes the "animate" sort list from CategorySource; it reloads whenever BaseViewModel's refresh
 * sets minVer.
 */
package com.dalrivio.veflow.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import com.dalrivio.veflow.bean.Sort
import com.dalrivio.veflow.viewmodel.source.CategorySource
import kotlin.Result

class AnimViewModel : BaseViewModel<Sort>() {
    /**
     * Each value set on minVer, including the initial one, switches observers to the LiveData that
     * getSortData returns for it.
     */
    private val _sortLiveData: LiveData<Result<List<Sort>>> = Transformations.switchMap(minVer) {
        CategorySource.getSortData("animate", it)
    }

    val sortLiveData: LiveData<Result<List<Sort>>> = _sortLiveData
}
