/*
 * Generic response wrapper that Gson fills from the JSON fields success, data, message and error
 * by name.
 */
package com.almevio.android.data.model

import com.google.gson.annotations.SerializedName

data class ApiResponse<T>(
    @SerializedName("success") val success: Boolean = true,
    @SerializedName("data") val data: T? = null,
    @SerializedName("message") val message: String? = null,
    @SerializedName("error") val error: String? = null
)
