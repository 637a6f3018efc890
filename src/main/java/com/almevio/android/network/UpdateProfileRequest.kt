package com.almevio.android.network

/**
 * 更新资料请求
 */
data class UpdateProfileRequest(
    val nickname: String? = null,
    val avatar: String? = null
)
