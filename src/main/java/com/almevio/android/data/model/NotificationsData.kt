package com.almevio.android.data.model

import com.google.gson.annotations.SerializedName

// API returns { notifications: [...], unreadCount: N }
data class NotificationsData(
    @SerializedName("notifications") val notifications: List<AppNotification>,
    @SerializedName("unreadCount") val unreadCount: Int = 0
)
