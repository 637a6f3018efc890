/*
 * Turns a millisecond range into formatted date strings and fetches the records between them with
 * a single repository call.
 */
package com.almevio.android.ui.workspace

import com.almevio.android.data.model.RecordsResponse
import com.almevio.android.data.repository.RecordRepository

import java.text.SimpleDateFormat
import java.util.Date

// Returns null when the request fails
internal suspend fun fetchRecordsBatch(
    repository: RecordRepository,
    format: SimpleDateFormat,
    startMs: Long,
    endMs: Long
): RecordsResponse? {
    // Both ends go through the caller's SimpleDateFormat, so the caller's pattern decides the date
    // text sent to the repository.
    val start = format.format(Date(startMs))
    val end = format.format(Date(endMs))
    return repository.getRecords(start, end, 500, 1, true).getOrNull()
}
