/*
 * Builds a Retrofit instance for one base URL, backed by an OkHttpClient with logging and header
 * interceptors and with connect, read and write timeouts in seconds, 35 each by default.
 */
package com.obnenor.gandalf.network

import com.obnenor.gandalf.network.interceptor.HttpLogInterceptor
import com.obnenor.gandalf.network.interceptor.RequestHeaderInterceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

internal class RestClientBuilder(
    private val url: String,
    private var connectTimeout: Long = 35,
    private var readTimeout: Long = 35,
    private var writeTimeout: Long = 35

) {

    /**
     * Each call creates a new OkHttpClient. The RxJava2 adapter lets API interfaces return
     * Observable, and the Gson converter turns payload bodies into JSON.
     */
    fun build(): Retrofit = Retrofit.Builder()
        .baseUrl(url)
        .client(getOkHttpClient())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .addConverterFactory(GsonConverterFactory.create())
        .build()

    private fun getOkHttpClient(): OkHttpClient = OkHttpClient.Builder()
        .addInterceptor(HttpLogInterceptor())
        .addInterceptor(RequestHeaderInterceptor())
        .connectTimeout(connectTimeout, TimeUnit.SECONDS)
        .readTimeout(readTimeout, TimeUnit.SECONDS)
        .writeTimeout(writeTimeout, TimeUnit.SECONDS)
        .build()
}
