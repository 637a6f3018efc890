/*
 * Holds one process-wide Gson and one Retrofit, each built lazily under double-checked locking so
 * concurrent callers share a single instance. The Retrofit uses an OkHttp client with 90-second
 * timeouts and three interceptors. Its Gson converter comes from getGson, so responses pass
 * through MobilePayloadAdapters. createService is the entry point for API interfaces.
 */
package com.almevio.android.network

import android.content.Context
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.almevio.android.data.manager.CalendarMirrorInterceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

object RetrofitClient {
    /**
     * The backend's base URL, the one setting every backend and media URL is built from: the
     * system property "almevio.api.base" where it is set (runs and tests point it at the stand-in
     * on this machine), else the production server.
     */
    val baseUrl: String get() = System.getProperty("almevio.api.base") ?: "https://service.example/api/"

    @Volatile
    private var cachedGson: Gson? = null

    val gson: Gson @JvmName("gson") get() = getGson()

    @Volatile
    private var cachedRetrofit: Retrofit? = null

    /**
     * The second null check inside synchronized stops two threads that both saw null from each
     * building an instance.
     */
    fun getGson(): Gson = cachedGson ?: synchronized(this) {
        cachedGson ?: GsonBuilder()
            .setLenient()
            .registerTypeAdapterFactory(MobilePayloadAdapters())
            .create()
            .also { cachedGson = it }
    }

    fun getRetrofit(context: Context): Retrofit {
        android.util.Log.d("RetrofitClient", "getRetrofit called")
        // Once an instance is cached, later calls return it and their context argument is ignored.
        return cachedRetrofit ?: synchronized(this) {
            android.util.Log.d("RetrofitClient", "Creating new Retrofit instance")
            cachedRetrofit ?: createRetrofit(context).also {
                cachedRetrofit = it
                android.util.Log.d("RetrofitClient", "Retrofit instance created and cached")
            }
        }
    }
    
    private fun createRetrofit(context: Context): Retrofit {
        android.util.Log.d("RetrofitClient", "createRetrofit started")
        try {
            android.util.Log.d("RetrofitClient", "Building OkHttpClient")
            // Interceptors run in the order added: AuthInterceptor, then LoggingInterceptor, then
            // CalendarMirrorInterceptor. Each receives the application context, so the singleton
            // holds no Activity.
            val okHttpClient = OkHttpClient.Builder()
                .connectTimeout(90, TimeUnit.SECONDS)
                .readTimeout(90, TimeUnit.SECONDS)
                .writeTimeout(90, TimeUnit.SECONDS)
                .addInterceptor(AuthInterceptor(context.applicationContext))  // 添加认证拦截器
                .addInterceptor(LoggingInterceptor())
                .addInterceptor(CalendarMirrorInterceptor(context.applicationContext))
                .build()
            android.util.Log.d("RetrofitClient", "OkHttpClient built successfully")

            android.util.Log.d("RetrofitClient", "Building Retrofit with base URL: $baseUrl")
            // Retrofit tries converter factories in the order added, so ExplicitJsonBodyConverter
            // gets the first chance at each type, and Gson handles whatever it declines.
            val retrofit = Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(okHttpClient)
                .addConverterFactory(ExplicitJsonBodyConverter)
                .addConverterFactory(GsonConverterFactory.create(getGson()))
                .build()
            android.util.Log.d("RetrofitClient", "Retrofit built successfully")

            return retrofit
        } catch (e: Exception) {
            android.util.Log.e("RetrofitClient", "Error creating Retrofit", e)
            throw e
        }
    }

    /**
     * inline with reified T lets the interface class come from the type argument, as in
     * createService<SomeApi>(context). Being public inline, it can call only public members such
     * as getRetrofit.
     */
    inline fun <reified T> createService(context: Context): T {
        android.util.Log.d("RetrofitClient", "createService called for ${T::class.java.simpleName}")
        try {
            val retrofit = getRetrofit(context)
            val service = retrofit.create(T::class.java)
            android.util.Log.d("RetrofitClient", "Service ${T::class.java.simpleName} created successfully")
            return service
        } catch (e: Exception) {
            android.util.Log.e("RetrofitClient", "Error creating service ${T::class.java.simpleName}", e)
            throw e
        }
    }
}
