package com.almevio.android.data.model

import com.google.gson.annotations.SerializedName

// ===== Auth Models =====
data class LoginResponse(
    @SerializedName("token") val token: String,
    @SerializedName("user") val user: User
)
