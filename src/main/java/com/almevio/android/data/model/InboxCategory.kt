package com.almevio.android.data.model

import com.google.gson.annotations.SerializedName

// ===== Inbox Category =====
/**
 * Inbox Category - 收纳箱分类
 */
data class InboxCategory(
    @SerializedName("id") val id: Int,
    @SerializedName("name") val name: String,
    @SerializedName("sortOrder") val sortOrder: Int = 0,
    @SerializedName("createdAt") val createdAt: String? = null
)
