package com.almevio.android.data.model

import com.google.gson.annotations.SerializedName

// ==================== API Response Wrappers ====================

/**
 * 用户包装器
 */
data class UserWrapper(
    @SerializedName("user")
    val user: User
)
