package com.almevio.android.data.model

/**
 * 统计周期内的时长与记录数
 */
data class WeeklyStat(
    val weekLabel: String,
    val startDate: String,
    val endDate: String,
    val totalHours: Float,
    val recordCount: Int
)
