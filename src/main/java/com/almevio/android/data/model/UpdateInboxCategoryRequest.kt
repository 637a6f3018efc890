/*
 * Body of PUT inbox/categories/{id} and the replies of the category writes.
 */
package com.almevio.android.data.model

import com.google.gson.annotations.SerializedName

data class UpdateInboxCategoryRequest(
    @SerializedName("name") val name: String? = null,
    @SerializedName("sortOrder") val sortOrder: Int? = null
)

data class CreateInboxCategoryResponse(
    @SerializedName("category") val category: InboxCategory? = null
)

data class UpdateInboxCategoryResponse(
    @SerializedName("category") val category: InboxCategory? = null
)
