/*
 * Builds Retrofit service interfaces that send the owner token as a bearer header, together with
 * fixed platform and device headers. Every service derives a fresh client from one shared OkHttp
 * base, so each call returns a new instance bound to that owner. records and timer also add a
 * CalendarMirrorInterceptor built from the given context.
 */
package com.almevio.android.ui.notifications

import android.content.Context
import com.almevio.android.data.manager.CalendarMirrorInterceptor
import com.almevio.android.network.ApiService
import com.almevio.android.network.ExplicitJsonBodyConverter
import com.almevio.android.network.RetrofitClient
import com.almevio.android.ui.workspace.MobileLibraryRemote
import com.almevio.android.ui.workspace.MobileTimerRemote
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object MobileNoticeRequests {
    /**
     * Uses 90-second timeouts. A failed connection surfaces as an error instead of being retried.
     */
    private val client = OkHttpClient.Builder().connectTimeout(90, TimeUnit.SECONDS).readTimeout(90, TimeUnit.SECONDS).writeTimeout(90, TimeUnit.SECONDS).retryOnConnectionFailure(false).build()

    fun api(owner: String, baseURL: String = RetrofitClient.baseUrl): ApiService =
        service(owner, baseURL, ApiService::class.java)

    fun library(owner: String, baseURL: String = RetrofitClient.baseUrl): MobileLibraryRemote =
        service(owner, baseURL, MobileLibraryRemote::class.java)

    fun records(context: Context, owner: String): ApiService =
        service(owner, RetrofitClient.baseUrl, ApiService::class.java, context)

    fun timer(context: Context, owner: String): MobileTimerRemote =
        service(owner, RetrofitClient.baseUrl, MobileTimerRemote::class.java, context)

    /**
     * A blank owner makes require throw IllegalArgumentException before any client is built.
     * newBuilder shares the base client's connection pool and dispatcher.
     */
    private fun <T> service(owner: String, baseURL: String, type: Class<T>, context: Context? = null): T {
        require(owner.isNotBlank())
        val next = client.newBuilder().addInterceptor { chain ->
            chain.proceed(chain.request().newBuilder()
                .header("Authorization", "Bearer $owner")
                .header("X-Client-Platform", "android")
                .header("X-Device-Type", "mobile")
                .build())
        }
        // This interceptor is added after the header interceptor, so it receives the request with
        // the headers already set.
        context?.let { next.addInterceptor(CalendarMirrorInterceptor(it)) }
        // Retrofit consults converter factories in order, so ExplicitJsonBodyConverter is asked
        // first and Gson handles the other types.
        return Retrofit.Builder().baseUrl(baseURL)
            .client(next.build())
            .addConverterFactory(ExplicitJsonBodyConverter)
            .addConverterFactory(GsonConverterFactory.create(RetrofitClient.gson))
            .build().create(type)
    }
}
