/*
 * Pairs the active custom tag list with an archived tag list that may be null.
 */
package com.almevio.android.network

import com.google.gson.annotations.SerializedName

data class CustomTagsSettings(
    @SerializedName("customTags") val customTags: List<String>,
    @SerializedName("archivedTags") val archivedTags: List<String>? = null
)
