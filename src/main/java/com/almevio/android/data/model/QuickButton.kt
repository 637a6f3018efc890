/*
 * Gson-mapped quick button preset; id, userId and timestamps are nullable, the rest default to
 * values.
 */
package com.almevio.android.data.model

import com.google.gson.annotations.SerializedName

/**
 * All-default parameters give a no-argument constructor, so Gson keeps defaults such as the icon
 * for absent keys; useTimeRange stays null when unset.
 */
data class QuickButton(
    @SerializedName("id")
    val id: Int? = null,
    @SerializedName("userId")
    val userId: Int? = null,
    @SerializedName("icon")
    val icon: String = "📌",
    @SerializedName("name")
    val name: String = "",
    @SerializedName("tags")
    val tags: List<String> = emptyList(),
    @SerializedName("startTime")
    val startTime: String = "",
    @SerializedName("endTime")
    val endTime: String = "",
    @SerializedName("sortOrder")
    val sortOrder: Int = 0,
    @SerializedName("rating")
    val rating: Int = 0,
    @SerializedName("createdAt")
    val createdAt: String? = null,
    @SerializedName("updatedAt")
    val updatedAt: String? = null,
    @SerializedName("useTimeRange")
    val useTimeRange: Boolean? = null,
)
