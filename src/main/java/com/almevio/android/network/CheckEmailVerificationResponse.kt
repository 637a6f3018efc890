package com.almevio.android.network

import com.google.gson.annotations.SerializedName

/**
 * 邮箱验证状态
 */
data class CheckEmailVerificationResponse(
    @SerializedName("emailVerified") val emailVerified: Boolean = false
)
