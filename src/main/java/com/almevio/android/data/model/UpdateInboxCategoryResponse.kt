/*
 * Reply data of PUT inbox/categories/{id}: the updated category.
 */
package com.almevio.android.data.model

import com.google.gson.annotations.SerializedName

data class UpdateInboxCategoryResponse(
    @SerializedName("category") val category: InboxCategory? = null
)
