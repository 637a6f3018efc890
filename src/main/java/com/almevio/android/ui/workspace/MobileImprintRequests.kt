/*
 * Builds Retrofit ApiService instances that authenticate as a given owner. All of them share one
 * base OkHttp client with long timeouts.
 */
package com.almevio.android.ui.workspace

import com.almevio.android.network.ApiService
import com.almevio.android.network.RetrofitClient
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object MobileImprintRequests {
    /**
     * 90 seconds per phase, and a failed connection is not retried.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(90, TimeUnit.SECONDS).readTimeout(90, TimeUnit.SECONDS).writeTimeout(90, TimeUnit.SECONDS)
        .retryOnConnectionFailure(false).build()
    /**
     * A blank owner makes require throw IllegalArgumentException.
     */
    fun api(owner: String, baseURL: String = RetrofitClient.baseUrl): ApiService {
        require(owner.isNotBlank())
        // Every call builds its own client that sends the owner as the bearer token, together with
        // fixed platform and device headers.
        val http = client.newBuilder().addInterceptor(Interceptor { chain ->
            chain.proceed(chain.request().newBuilder()
                .header("Authorization", "Bearer $owner")
                .header("X-Client-Platform", "android").header("X-Device-Type", "mobile").build())
        }).build()
        return Retrofit.Builder().baseUrl(baseURL).client(http)
            .addConverterFactory(GsonConverterFactory.create(RetrofitClient.gson)).build()
            .create(ApiService::class.java)
    }
}
