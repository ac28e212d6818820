/*
 * Loads the font list over the network and delivers it as one Result in a LiveData, mapping each
 * data entry to TtfInfo.
 */
package com.lannovo.album.uisdk.viewmodel.source

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import com.lannovo.album.uisdk.bean.TtfInfo
import com.lannovo.album.uisdk.viewmodel.repository.NetworkRepository
import kotlinx.coroutines.Dispatchers
import kotlin.coroutines.CoroutineContext

internal class TtfSource {
    fun getTtfData(): LiveData<Result<List<TtfInfo>>> {
        return fire(Dispatchers.IO) {
            val response = NetworkRepository.getTtfData()
            // A code of 0 is success; otherwise the failure message holds both the code and msg.
            if (response.code == 0) {
                Result.success(
                    response.dataList.map {
                        TtfInfo(it)
                    }
                )
            } else {
                Result.failure(RuntimeException("response status is ${response.code} and ${response.msg}"))
            }
        }
    }

    private fun <T> fire(
        context: CoroutineContext,
        block: suspend () -> Result<T>
    ) =
        liveData(context) {
            // Exceptions from the request or the TtfInfo mapping are caught, so observers still
            // receive one failure value.
            val result = try {
                block()
            } catch (e: Exception) {
                Result.failure<T>(e)
            }
            emit(result)
        }
}
