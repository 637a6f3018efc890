/*
 * Typed body of PUT records/{id}: the record fields an edit sends.
 */
package com.almevio.android.data.model

import com.google.gson.annotations.SerializedName

/**
 * Every field defaults to null, so an edit can pass only the fields it changes. Whether a null
 * field is sent or dropped depends on the Gson that writes the request.
 */
data class UpdateRecordRequest(
    @SerializedName("content") val content: String? = null,
    @SerializedName("startTime") val startTime: String? = null,
    @SerializedName("endTime") val endTime: String? = null,
    @SerializedName("tags") val tags: List<String>? = null,
    @SerializedName("images") val images: List<String>? = null,
    @SerializedName("rating") val rating: Int? = null,
    @SerializedName("todoId") val todoId: Int? = null
)
