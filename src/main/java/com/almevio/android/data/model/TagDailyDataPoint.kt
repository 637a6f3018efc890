/*
 * Pairs a date label with float hours for each tag key.
 */
package com.almevio.android.data.model

data class TagDailyDataPoint(
    val dateLabel: String,
    val hoursPerTag: Map<String, Float>
)
