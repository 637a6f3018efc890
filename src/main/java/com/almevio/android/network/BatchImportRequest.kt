/*
 * Request body carrying calendar records to import, skipping duplicates by default.
 */
package com.almevio.android.network

data class BatchImportRequest(
    val records: List<CalendarImportRecord>,
    val importSource: String,
    val skipDuplicates: Boolean = true
)
