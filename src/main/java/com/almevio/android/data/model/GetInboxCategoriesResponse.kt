/*
 * Holds the inbox categories that Gson reads from the JSON "categories" array.
 */
package com.almevio.android.data.model

import com.google.gson.annotations.SerializedName

data class GetInboxCategoriesResponse(
    @SerializedName("categories")
    val categories: List<InboxCategory> = emptyList()
)
