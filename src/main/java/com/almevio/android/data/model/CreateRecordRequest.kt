/*
 * Body of POST records: the time span (ISO with offset), content, first-level tags, the tag paths
 * of hierarchical tags, the secondary tags a linked todo records with, images, rating, the linked
 * todo and the import source.
 */
package com.almevio.android.data.model

import com.google.gson.annotations.SerializedName

data class CreateRecordRequest(
    @SerializedName("startTime") val startTime: String,
    @SerializedName("endTime") val endTime: String,
    @SerializedName("content") val content: String,
    @SerializedName("tags") val tags: List<String> = emptyList(),
    @SerializedName("tagPaths") val tagPaths: List<Map<String, String>> = emptyList(),
    @SerializedName("secondTags") val secondTags: List<String>? = null,
    @SerializedName("images") val images: List<String>? = null,
    @SerializedName("rating") val rating: Int? = null,
    @SerializedName("todoId") val todoId: Int? = null,
    @SerializedName("importSource") val importSource: String? = null
)
