package com.almevio.android.network

/**
 * 账号密码登录请求
 */
data class LoginRequest(val email: String, val password: String, val captchaId: String, val captchaAnswer: String)
