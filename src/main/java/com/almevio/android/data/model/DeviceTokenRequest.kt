/*
 * Request body that pairs a device token with a platform, which defaults to "android".
 */
package com.almevio.android.data.model

import com.google.gson.annotations.SerializedName

data class DeviceTokenRequest(
    @SerializedName("token")
    val token: String,
    @SerializedName("platform")
    val platform: String = "android"
)
