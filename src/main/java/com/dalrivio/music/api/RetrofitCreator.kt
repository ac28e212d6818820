/*
 * Builds service proxies from a new Retrofit instance on every create call. That instance uses the
 * SDK's configured base URL, an OkHttp client with 30-second read and connect timeouts, and a Gson
 * converter.
 */
package com.dalrivio.music.api

import com.dalrivio.music.entry.MusicSdkInit
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitCreator {

    private fun getRetrofit(): Retrofit? {
        val baseUrl = MusicSdkInit.getMusicConfig().baseUrl
        // An empty base URL yields null, so every caller of create must handle a missing service.
        if (baseUrl == "") {
            return null
        }

        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(
                OkHttpClient.Builder()
                    .readTimeout(30, TimeUnit.SECONDS)
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .build()
            )
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    fun <T> create(serviceClass: Class<T>): T? {
        return getRetrofit()?.create(serviceClass)
    }

    /**
     * The reified overload lets callers write create<MusicApi>() without passing a Class.
     */
    inline fun <reified T : Any> create(): T? {
        return create(T::class.java)
    }
}
