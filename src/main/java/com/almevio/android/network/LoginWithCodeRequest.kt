package com.almevio.android.network

/**
 * 邮箱验证码登录请求
 */
data class LoginWithCodeRequest(val email: String, val code: String)
