package com.almevio.android.network

/**
 * 发送验证码请求
 */
data class SendCodeRequest(
    val email: String
)
