/*
 * Holds one day's review as Gson deserializes it and builds a short preview, preferring the plain
 * text over the raw content.
 */
package com.almevio.android.data.model

import com.google.gson.annotations.SerializedName

/**
 * 每日复盘数据类
 */
data class DailyReview(
    @SerializedName("date") val date: String,
    @SerializedName("content") val content: String,
    @SerializedName("plainContent") val plainContent: String = "",
    @SerializedName("wordCount") val wordCount: Int = 0,
    @SerializedName("createdAt") val createdAt: String? = null,
    @SerializedName("updatedAt") val updatedAt: String? = null
) {
    /** 获取纯文本预览 (默认最多 50 字符) */
    fun getPreviewText(maxLength: Int = 50): String {
        val text = plainContent.ifEmpty { content }
        // A 60-character text with the default limit of 50 becomes its first 50 characters plus
        // "...", 53 in all; exactly 50 stays unchanged.
        return if (text.length > maxLength) {
            text.substring(0, maxLength) + "..."
        } else {
            text
        }
    }
}
