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
    @SerializedName("visible")
    val visible: Boolean = true,
)

/**
 * Eight entries, matching the default limit in QuickButtonsData, with sortOrder 0 to 7 following
 * list order. 补眠 runs 22:00 to 07:00, so endTime can be earlier than startTime across midnight.
 */
val defaultQuickButtons = listOf(
    QuickButton(icon = "👥", name = "会议", tags = listOf("工作"), startTime = "09:00", endTime = "10:00", sortOrder = 0),
    QuickButton(icon = "📚", name = "阅读", tags = listOf("学习"), startTime = "20:00", endTime = "21:00", sortOrder = 1),
    QuickButton(icon = "💻", name = "开发", tags = listOf("工作"), startTime = "10:00", endTime = "12:00", sortOrder = 2),
    QuickButton(icon = "🏃", name = "健身", tags = listOf("健康"), startTime = "07:00", endTime = "08:00", sortOrder = 3),
    QuickButton(icon = "💡", name = "灵感", tags = listOf("学习"), startTime = "09:00", endTime = "10:00", sortOrder = 4),
    QuickButton(icon = "🛒", name = "购物", tags = listOf("生活"), startTime = "14:00", endTime = "15:00", sortOrder = 5),
    QuickButton(icon = "✉️", name = "处理邮件", tags = listOf("工作"), startTime = "09:00", endTime = "09:30", sortOrder = 6),
    QuickButton(icon = "😴", name = "补眠", tags = listOf("生活"), startTime = "22:00", endTime = "07:00", sortOrder = 7)
)
