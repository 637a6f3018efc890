/*
 * The timeline's totals for the shown records: count, hours and average hours per active day (as
 * one-decimal text) and the number of active days.
 */
package com.almevio.android.viewmodel

data class StatsData(
    val totalCount: Int = 0,
    val totalHours: String = "0.0",
    val activeDays: Int = 0,
    val avgHours: String = "0.0"
)
