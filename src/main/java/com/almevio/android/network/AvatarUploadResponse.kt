/*
 * Gson model for the avatar-upload reply: the new avatar string plus an optional updated user.
 */
package com.almevio.android.network

import com.google.gson.annotations.SerializedName
import com.almevio.android.data.model.User

data class AvatarUploadResponse(
    @SerializedName("avatar") val avatar: String,
    @SerializedName("user") val user: User? = null
)
