/*
 * Body of POST quick-buttons: icon, name, tags, the "HH:mm" time span and rating.
 */
package com.almevio.android.data.model

import com.google.gson.annotations.SerializedName

data class CreateQuickButtonRequest(
    @SerializedName("icon") val icon: String,
    @SerializedName("name") val name: String,
    @SerializedName("tags") val tags: List<String>,
    @SerializedName("startTime") val startTime: String?,
    @SerializedName("endTime") val endTime: String?,
    @SerializedName("rating") val rating: Int?
)
