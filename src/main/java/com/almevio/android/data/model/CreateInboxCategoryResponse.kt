/*
 * Reply data of POST inbox/categories: the created category.
 */
package com.almevio.android.data.model

import com.google.gson.annotations.SerializedName

data class CreateInboxCategoryResponse(
    @SerializedName("category") val category: InboxCategory? = null
)
