/*
 * Body of PUT inbox/categories/{id}: the category's new name and/or sort position.
 */
package com.almevio.android.data.model

import com.google.gson.annotations.SerializedName

data class UpdateInboxCategoryRequest(
    @SerializedName("name") val name: String? = null,
    @SerializedName("sortOrder") val sortOrder: Int? = null
)
