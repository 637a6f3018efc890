/*
 * Interceptor that passes each request unchanged to the next link in the chain and returns that
 * link's response as is.
 */
package com.almevio.android.network

import okhttp3.Interceptor
import okhttp3.Response

class LoggingInterceptor : Interceptor {
    companion object {
        private const val TAG = "API"
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        return chain.proceed(chain.request())
    }
}
