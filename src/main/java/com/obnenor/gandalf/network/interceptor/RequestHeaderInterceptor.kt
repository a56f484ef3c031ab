/*
 * OkHttp interceptor that rebuilds each request with Accept and Content-Type set to
 * application/json; header() replaces any value already set before the chain goes on.
 */
package com.obnenor.gandalf.network.interceptor

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds the JSON request headers to every call.
 */
internal class RequestHeaderInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response =
        chain.proceed(
            chain.request().newBuilder()
                .header("Accept", "application/json")
                .header("Content-Type", "application/json")
                .build()
        )
}
