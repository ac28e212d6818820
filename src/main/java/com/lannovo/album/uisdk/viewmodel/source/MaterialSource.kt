/*
 * Fetches material sorts and material lists over the network and hands each outcome to observers
 * as one Result in a LiveData. Both public methods pass a suspend block to fire, which runs it on
 * the IO dispatcher and emits once.
 */
package com.lannovo.album.uisdk.viewmodel.source

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import com.lannovo.album.uisdk.bean.MaterialInfo
import com.lannovo.album.uisdk.bean.Sort
import com.lannovo.album.uisdk.viewmodel.repository.NetworkRepository
import kotlinx.coroutines.Dispatchers
import kotlin.coroutines.CoroutineContext

internal class MaterialSource {
    fun getMaterialSort(minVer: String): LiveData<Result<List<Sort>>> {
        return fire(Dispatchers.IO) {
            val response = NetworkRepository.getMaterialSort(minVer)
            // Only code 0 counts as success; any other code becomes a failure whose message
            // carries both the code and msg.
            if (response.code == 0) {
                Result.success(response.sorts)
            } else {
                Result.failure(RuntimeException("response status is ${response.code} and ${response.msg}"))
            }
        }
    }

    fun getMaterialData(category: String): LiveData<Result<List<MaterialInfo>>> {
        return fire(Dispatchers.IO) {
            val response = NetworkRepository.getMaterialData(category)
            if (response.code == 0) {
                Result.success(
                    response.dataList.map {
                        MaterialInfo(it)
                    }
                )
            } else {
                Result.failure(RuntimeException("response status is ${response.code} and ${response.msg}"))
            }
        }
    }

    /**
     * Each call builds a fresh LiveData whose block starts once it gains an active observer;
     * catching here turns thrown network or mapping errors into a failure value instead of
     * emitting nothing.
     */
    private fun <T> fire(
        context: CoroutineContext,
        block: suspend () -> Result<T>
    ) =
        liveData(context) {
            val result = try {
                block()
            } catch (e: Exception) {
                Result.failure<T>(e)
            }
            emit(result)
        }
}
