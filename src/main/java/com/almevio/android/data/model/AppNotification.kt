/*
 * App notification mapped from JSON by Gson; isRead is a var, so the read flag can be changed on
 * an existing object.
 */
package com.almevio.android.data.model

import com.google.gson.annotations.SerializedName

data class AppNotification(
    @SerializedName("id")
    val id: Int,
    @SerializedName("title")
    val title: String,
    @SerializedName("content")
    val content: String,
    @SerializedName("publisherName")
    val publisherName: String = "官方",
    @SerializedName("publishedAt")
    val publishedAt: String,
    @SerializedName("isRead")
    var isRead: Boolean = false
)
