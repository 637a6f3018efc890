/*
 * Describes one logged time entry as Gson reads and writes it: only date and content must be
 * supplied, and the list fields default to empty lists.
 */
package com.almevio.android.data.model

import com.google.gson.annotations.SerializedName

/**
 * Identity, link and timestamp fields default to null, so a record can be built from date and
 * content alone; duration is stored as its own Float next to the startTime and endTime strings.
 */
data class TimeRecord(
    @SerializedName("id") val id: Int? = null,
    @SerializedName("userId") val userId: Int? = null,
    @SerializedName("date") val date: String,
    @SerializedName("content") val content: String,
    @SerializedName("tags") val tags: List<String> = emptyList(),
    @SerializedName("hierarchicalTags") val hierarchicalTags: List<HierarchicalTag> = emptyList(),
    @SerializedName("images") val images: List<String> = emptyList(),
    @SerializedName("startTime") val startTime: String? = null,
    @SerializedName("endTime") val endTime: String? = null,
    @SerializedName("duration") val duration: Float? = null,
    @SerializedName("rating") val rating: Int? = null,
    @SerializedName("todoId") val todoId: Int? = null,
    @SerializedName("importSource") val importSource: String? = null,
    @SerializedName("createdAt") val createdAt: String? = null,
    @SerializedName("updatedAt") val updatedAt: String? = null
)
