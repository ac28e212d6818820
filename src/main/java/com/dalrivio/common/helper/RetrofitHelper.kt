/*
 * Turns a blocking Retrofit call into a suspending one that returns the body or throws.
 */
package com.dalrivio.common.helper

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Call
import retrofit2.HttpException

object RetrofitHelper {
    /**
     * Runs the call that [block] makes on [api] off the main thread and returns its body; a
     * missing api, an HTTP error or an empty body throws.
     */
    suspend fun <T, R> fire(api: T?, block: T.() -> Call<R>): R = withContext(Dispatchers.IO) {
        if (api == null) throw IllegalStateException("No api")
        // execute() blocks, hence the IO dispatcher; a network IOException from it reaches the
        // caller unchanged.
        val response = api.block().execute()
        if (!response.isSuccessful) throw HttpException(response)
        response.body() ?: throw IllegalStateException("Empty body")
    }
}
