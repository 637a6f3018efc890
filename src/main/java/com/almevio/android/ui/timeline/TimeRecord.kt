/*
 * Holds one timeline entry as preformatted strings, and tags default to an empty list.
 */
package com.almevio.android.ui.timeline

data class TimeRecord(
    val timeRange: String,         // 时间段
    val duration: String,          // "1小时"
    val content: String,           // 记录内容
    val tags: List<String> = emptyList()  // 标签列表
)
