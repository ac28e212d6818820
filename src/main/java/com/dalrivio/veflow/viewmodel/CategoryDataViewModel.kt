/*
 * Loads the category items for one Sort given through init. refreshCategoryData posts the stored
 * sort into a trigger, and switchMap turns it into a CategorySource query by type and id. The
 * caller caches the results with setCategoryList.
 */
package com.dalrivio.veflow.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import com.dalrivio.veflow.bean.Sort
import com.dalrivio.veflow.bean.data.CategoryInfo
import com.dalrivio.veflow.viewmodel.source.CategorySource
import kotlin.Result
import kotlinx.coroutines.Dispatchers

class CategoryDataViewModel : ViewModel() {
    private var _sort: Sort? = null

    private val _sortLiveData = MutableLiveData<Sort>()

    private val _categoryList = arrayListOf<CategoryInfo>()

    /**
     * A null sort, from refreshing before init or after init(null), yields a single failure result
     * instead of a query.
     */
    private val _dataLiveData: LiveData<Result<List<CategoryInfo>>> = Transformations.switchMap(_sortLiveData) {
        it?.let { sort ->
            CategorySource.getCategoryData(sort.type, sort.id)
        } ?: liveData(Dispatchers.IO) {
            emit(Result.failure(Exception("sort is none")))
        }
    }

    fun init(sort: Sort?) {
        _sort = sort
    }

    fun getSort() = _sort

    fun getDataLiveData(): LiveData<Result<List<CategoryInfo>>> {
        return _dataLiveData
    }

    //刷新分类数据
    fun refreshCategoryData() {
        _sortLiveData.postValue(_sort)
    }

    //更新列表
    fun setCategoryList(list: List<CategoryInfo>) {
        _categoryList.clear()
        _categoryList.addAll(list)
    }

    fun getCategoryList(): MutableList<CategoryInfo> {
        return _categoryList
    }

    /**
     * Clears only the cached list; the stored sort stays, so a later refresh queries the same sort
     * again.
     */
    fun release() {
        _categoryList.clear()
    }
}
