/*
 * Adds a stored bearer token plus fixed client headers to each OkHttp request and erases the
 * stored session on a 401 response. The token is reread from private preferences on every request,
 * so clearing takes effect on the next call.
 */
package com.almevio.android.network

import android.content.Context
import android.content.SharedPreferences

import okhttp3.Interceptor
import okhttp3.Response

/**
 * 认证拦截器
 * 自动为所有请求添加令牌到 Authorization 请求头
 */
class AuthInterceptor(private val context: Context) : Interceptor {
    
    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        
        // 获取存储的令牌
        val token = getToken()
        
        // 如果有令牌，添加到请求头
        val newRequest = if (token.isNotEmpty()) {
            // header() replaces any existing value for that name, so caller-set Authorization or
            // Content-Type headers are overridden.
            originalRequest.newBuilder()
                .header("Authorization", "Bearer $token")
                .header("Content-Type", "application/json")
                .header("X-Client-Platform", "android")
                .header("X-Device-Type", "mobile")
                .build()
        } else {
            originalRequest.newBuilder()
                .header("Content-Type", "application/json")
                .header("X-Client-Platform", "android")
                .header("X-Device-Type", "mobile")
                .build()
        }
        
        val response = chain.proceed(newRequest)
        
        // 如果返回401，清除令牌
        if (response.code == 401) {
            // The 401 response is still returned to the caller; only later requests go out without
            // the Authorization header.
            clearToken()
        }
        
        return response
    }
    
    private fun getToken(): String {
        val prefs: SharedPreferences = context.getSharedPreferences(
            "almevio_prefs",
            Context.MODE_PRIVATE
        )
        // A missing key yields the empty default, which intercept treats as having no token.
        return prefs.getString("auth_token", "") ?: ""
    }
    
    private fun clearToken() {
        val prefs: SharedPreferences = context.getSharedPreferences(
            "almevio_prefs",
            Context.MODE_PRIVATE
        )
        prefs.edit().apply {
            remove("auth_token")
            remove("user_info")
            apply()
        }
    }
}
