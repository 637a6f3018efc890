/*
 * Totals of the timeline's filtered records; hours are formatted text ("1.5").
 */
package com.almevio.android.viewmodel

data class StatsData(
    val totalCount: Int = 0,
    val totalHours: String = "0.0",
    val activeDays: Int = 0,
    val avgHours: String = "0.0"
)
