/*
 * Holds one time gap's date fields, start and end text, and length in minutes.
 */
package com.almevio.android.data.model

data class TimeGapItem(
    val date: String,
    val dateKey: String,
    val startStr: String,
    val endStr: String,
    val durationMinutes: Int
)
