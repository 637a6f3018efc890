/*
 * Gson serializes the ids list under the JSON key "ids".
 */
package com.almevio.android.data.model

import com.google.gson.annotations.SerializedName

data class ReorderInboxCategoriesRequest(
    @SerializedName("ids")
    val ids: List<Int>
)
