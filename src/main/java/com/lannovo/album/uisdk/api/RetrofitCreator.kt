/*
 * Builds Retrofit services against AlbumSdkInit.albumConfig.baseUrl and returns null when that URL
 * is empty. Each create call builds a new OkHttpClient and Retrofit with 30-second timeouts, Gson
 * conversion and AppKeyInterceptor, which adds shared parameters to POST and GET requests, so
 * callers must handle a null service.
 */
package com.lannovo.album.uisdk.api

import android.text.TextUtils

import com.lannovo.album.api.AlbumSdkInit

import java.io.IOException
import java.util.concurrent.TimeUnit

import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 *@描述      apis
 */
object RetrofitCreator {

    /**
     * Reads baseUrl on every call, so a later config change applies to services created
     * afterwards.
     */
    private fun getRetrofit(): Retrofit? {
        if (AlbumSdkInit.albumConfig.baseUrl == "") {
            return null
        }
        val client = OkHttpClient.Builder()
                .readTimeout(30, TimeUnit.SECONDS)
                .connectTimeout(30, TimeUnit.SECONDS)               //连接超时
                .addInterceptor(AppKeyInterceptor())
                .build()
        return Retrofit.Builder()
                .baseUrl(AlbumSdkInit.albumConfig.baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
    }

    fun <T> create(serviceClass: Class<T>): T? {
        return getRetrofit()?.create(serviceClass)
    }

    /**
     * Reified overload, so Kotlin callers can write create<TtfApi>() without passing the class.
     */
    inline fun <reified T> create(): T? {
        return create(T::class.java)
    }

    class AppKeyInterceptor : Interceptor {
        @Throws(IOException::class)
        override fun intercept(chain: Interceptor.Chain): Response {
            var request = chain.request()
            // The POST body is rebuilt as a new FormBody: existing fields are copied in order,
            // then appkey, ver and lang are appended.
            if (TextUtils.equals(request.method(), "POST")) {
                val builder = FormBody.Builder()
                // Names and values are copied in encoded form, so addEncoded does not encode them
                // a second time.
                val originBody = request.body() as FormBody?
                if (originBody != null) {
                    for (i in 0 until originBody.size()) {
                        builder.addEncoded(originBody.encodedName(i), originBody.encodedValue(i))
                    }
                }
                request = request.newBuilder()
                        .post(builder.addEncoded("appkey", AlbumSdkInit.APP_KEY)
                                .addEncoded("ver", "148")
                                .addEncoded("lang", "cn")
                                .build())
                        .build()
            } else if (TextUtils.equals(request.method(), "GET")) {
                // GET requests get appkey and ver as query parameters but, unlike POST, no lang.
                val url = request.url()
                        .newBuilder()
                        .addEncodedQueryParameter("appkey", AlbumSdkInit.APP_KEY)
                        .addEncodedQueryParameter("ver", "148")
                        .build()
                request = request.newBuilder()
                        .url(url)
                        .build()
            }
            return chain.proceed(request)
        }
    }
}
