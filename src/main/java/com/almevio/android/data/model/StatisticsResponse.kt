/*
 * Aggregate statistics with per-tag, daily and weekly breakdowns; every field defaults to zero or
 * empty, so StatisticsResponse() is an all-empty result.
 */
package com.almevio.android.data.model

data class StatisticsResponse(
    val totalRecords: Int = 0,
    val totalDuration: Float = 0f,
    val avgDailyDuration: Float = 0f,
    val activeDays: Int = 0,
    val tagStats: Map<String, TagStatistic> = emptyMap(),
    val dailyStats: List<DailyStat> = emptyList(),
    val weeklyStats: List<WeeklyStat> = emptyList(),
    val coverage: Float = 0f
)
