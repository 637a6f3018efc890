/*
 * The analytics screen's one-day overview (today or yesterday): total hours, record count,
 * efficiency score and the most active tag.
 */
package com.almevio.android.data.model

data class TodayOverview(
    val date: String,
    val totalDuration: Float,
    val totalRecords: Int,
    val efficiencyScore: Float,
    val mostActiveTag: String
)
