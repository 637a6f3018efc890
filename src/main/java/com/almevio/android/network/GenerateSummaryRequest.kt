/*
 * Pairs a date string with the TimeRecord entries to summarise for it.
 */
package com.almevio.android.network

import com.almevio.android.data.model.TimeRecord

data class GenerateSummaryRequest(
    val date: String,
    val records: List<TimeRecord>
)
