/*
 * Fetches category, sort and plain data lists from NetworkRepository on the IO dispatcher and
 * exposes each as a LiveData carrying a Result. Every public method hands its work to fire, which
 * emits one Result: success when the response code is 0, or a failure carrying the code and
 * message otherwise. If the call throws, the failure carries the caught exception instead.
 * Category names are cut down to their parenthesised part before wrapping.
 */
package com.dalrivio.veflow.viewmodel.source

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import com.dalrivio.veflow.bean.Sort
import com.dalrivio.veflow.bean.data.CategoryInfo
import com.dalrivio.veflow.viewmodel.repository.NetworkRepository
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers

object CategorySource {

    fun getCategoryData(type: String, category: String): LiveData<Result<List<CategoryInfo>>> = fire(Dispatchers.IO) {
        val categoryData = NetworkRepository.getCategoryData(type, category)
        if (categoryData.code == 0) {
            val list = ArrayList<CategoryInfo>()
            for (data in categoryData.dataList) {
                // keep only the text inside the full-width parentheses, if any
                val start = data.name.indexOf("（")
                val end = data.name.indexOf("）")
                // For "A（BC）" start is 1 and end is 4, so 3 > 1 and the name becomes "BC"; empty
                // parentheses "A（）" give 1 > 1, false, and a missing closing mark gives end -1, so
                // the name is kept.
                if (start >= 0 && end - 1 > start) {
                    data.name = data.name.substring(start + 1, end)
                }
                list.add(CategoryInfo(data))
            }
            Result.success(list)
        } else {
            Result.failure(RuntimeException("response status is ${categoryData.code} and ${categoryData.msg}"))
        }
    }

    fun getSortData(type: String, minVer: String): LiveData<Result<List<Sort>>> = fire(Dispatchers.IO) {
        val sort = NetworkRepository.getSort(type, minVer)
        if (sort.code == 0) {
            Result.success(sort.sorts)
        } else {
            Result.failure(RuntimeException("response status is ${sort.code} and ${sort.msg}"))
        }
    }

    fun getData(type: String): LiveData<Result<List<CategoryInfo>>> = fire(Dispatchers.IO) {
        val response = NetworkRepository.getData(type)
        if (response.code == 0) {
            val list = ArrayList<CategoryInfo>()
            for (data in response.dataList) {
                list.add(CategoryInfo(data))
            }
            Result.success(list)
        } else {
            Result.failure(RuntimeException("response status is ${response.code} and ${response.msg}"))
        }
    }

    private fun <T> fire(context: CoroutineContext,
                         block: suspend () -> Result<T>) =
            liveData<Result<T>>(context) {
                // Turning a thrown exception into a failed Result means observers always receive a
                // value instead of the exception escaping the builder.
                val result = try {
                    block()
                } catch (e: Exception) {
                    Result.failure<T>(e)
                }
                emit(result)
            }
}
