package com.almevio.android.data.model

/**
 * 标签统计
 */
data class TagStatistic(
    val tag: String,
    val count: Int,
    val totalMinutes: Int,
    val totalHours: Float = totalMinutes / 60f,
    val percentage: Float = 0f,
    val color: String? = null
)
