/*
 * Minutes recorded on one day (yyyy-MM-dd), one entry of RecordRepository.getDayRangeStats.
 */
package com.almevio.android.data.model

data class DayRangeStat(
    val date: String,
    val totalDuration: Int,
)
