/*
 * Request body naming a new inbox category, sent as "name".
 */
package com.almevio.android.data.model

import com.google.gson.annotations.SerializedName

data class CreateInboxCategoryRequest(
    @SerializedName("name")
    val name: String
)
