/*
 * Gson maps a tag's full string and up to three optional levels; absent fields default to an empty
 * string or null.
 */
package com.almevio.android.data.model

import com.google.gson.annotations.SerializedName

data class HierarchicalTag(
    @SerializedName("full") val full: String = "",
    @SerializedName("primary") val primary: String? = null,
    @SerializedName("secondary") val secondary: String? = null,
    @SerializedName("tertiary") val tertiary: String? = null
)
