/*
 * Base for sort-list view models: a cached item list plus a minVer trigger that subclasses map to
 * queries with switchMap.
 */
package com.dalrivio.veflow.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

abstract class BaseViewModel<T>: ViewModel() {
    protected val minVer = MutableLiveData("0")

    private val _dataList = arrayListOf<T>()

    fun setDataList(list: List<T>) {
        _dataList.clear()
        _dataList.addAll(list)
    }

    fun getDataList(): MutableList<T> {
        return _dataList
    }

    /**
     * This uses setValue, so it may be called only on the main thread.
     */
    fun refresh(minVer: String = "0") {
        this.minVer.value = minVer
    }
}
