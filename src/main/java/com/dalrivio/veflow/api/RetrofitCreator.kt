/*
 * Builds Retrofit service proxies on demand from the base urls in FlowSdkInit.flowConfig.
 * TYPE_UPLOAD goes to baseUploadUrl through a client whose connect, read and write timeouts are
 * three hours. Every other type goes to baseUrl with 30-second connect and read timeouts. Each
 * create call builds a fresh OkHttpClient and Retrofit, so nothing is reused between calls.
 */
package com.dalrivio.veflow.api

import com.dalrivio.veflow.entry.FlowSdkInit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

object RetrofitCreator {

    /**
     * TYPE_DEFAULT and TYPE_PE_SDK both fall into the else branch of create, so they reach the
     * same baseUrl client.
     */
    const val TYPE_DEFAULT = 0
    const val TYPE_UPLOAD = 1
    const val TYPE_PE_SDK = 2

    private fun getUploadedRetrofit(): Retrofit? {
        var retrofit: Retrofit? = null
        // When the upload url is empty, this returns null instead of a Retrofit, and create passes
        // that on as a null service.
        if (FlowSdkInit.flowConfig.baseUploadUrl != "") {
            retrofit = Retrofit.Builder()
                .baseUrl(FlowSdkInit.flowConfig.baseUploadUrl)
                .client(
                    OkHttpClient.Builder()
                        .connectTimeout(3, TimeUnit.HOURS)//连接时间
                        .readTimeout(3, TimeUnit.HOURS)//响应时间
                        .writeTimeout(3, TimeUnit.HOURS)
                        .build()
                )
                .addConverterFactory(GsonConverterFactory.create())
                .build()
        }
        return retrofit
    }

    private fun getPeRetrofit(): Retrofit? {
        var retrofit: Retrofit? = null
        // Retrofit requires a non-empty base url that ends in a slash, so only the empty case is
        // screened here.
        if (FlowSdkInit.flowConfig.baseUrl != "") {
            retrofit = Retrofit.Builder()
                .baseUrl(FlowSdkInit.flowConfig.baseUrl)
                .client(
                    OkHttpClient.Builder()
                        .readTimeout(30, TimeUnit.SECONDS)
                        .connectTimeout(30, TimeUnit.SECONDS)
                        .build()
                )
                .addConverterFactory(GsonConverterFactory.create())
                .build()
        }
        return retrofit
    }

    fun <T> create(
        @RetrofitType type: Int,
        serviceClass: Class<T>
    ): T? {
        var t: T? = null
        when (type) {
            TYPE_UPLOAD -> {
                t = getUploadedRetrofit()?.create(serviceClass)
            }

            else -> {
                t = getPeRetrofit()?.create(serviceClass)
            }
        }
        return t
    }


    /**
     * The type argument defaults to TYPE_DEFAULT, which routes to the base-url client. Returns
     * null when the chosen base url is empty.
     */
    inline fun <reified T> create(@RetrofitType type: Int = TYPE_DEFAULT): T? {
        // The reified T resolves to its Class at the call site, and the call delegates to the
        // non-inline create above.
        return create(type, T::class.java)
    }
}
