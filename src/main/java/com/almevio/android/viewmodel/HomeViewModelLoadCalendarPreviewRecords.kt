/*
 * Fetches the records for one local day and publishes them as the calendar preview state of
 * HomeViewModel. The day is widened to a start and end timestamp in the device time zone and sent
 * to the repository. Any failure other than cancellation leaves the preview empty.
 */
package com.almevio.android.viewmodel

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.coroutines.cancellation.CancellationException

/**
 * 加载日历预览记录：加载所选日期当天的记录。
 */
internal suspend fun HomeViewModel.loadCalendarPreviewRecords(date: String) {
    try {
        // XXX writes the zone offset, such as +08:00, so both bounds carry the device time zone.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.getDefault())

        val calendar = java.util.Calendar.getInstance()
        // Input that is not yyyy-MM-dd makes parse throw, which the generic catch turns into an
        // empty preview.
        calendar.time = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(date) ?: Date()
        calendar.set(java.util.Calendar.HOUR_OF_DAY, 0)
        calendar.set(java.util.Calendar.MINUTE, 0)
        calendar.set(java.util.Calendar.SECOND, 0)
        calendar.set(java.util.Calendar.MILLISECOND, 0)

        val startDate = dateFormat.format(calendar.time)

        // The same calendar is reused so the day is unchanged and only the time moves to the last
        // millisecond, covering the whole day.
        calendar.set(java.util.Calendar.HOUR_OF_DAY, 23)
        calendar.set(java.util.Calendar.MINUTE, 59)
        calendar.set(java.util.Calendar.SECOND, 59)
        calendar.set(java.util.Calendar.MILLISECOND, 999)
        val endDate = dateFormat.format(calendar.time)

        val result = recordRepository.getRecords(startDate, endDate, 50)
        result.onSuccess { response ->
            _calendarPreviewRecords.value = response.records
        }
        result.onFailure {
            _calendarPreviewRecords.value = emptyList()
        }
    } catch (e: CancellationException) {
        // Cancellation is rethrown so the generic catch below does not swallow it.
        throw e
    } catch (_: Exception) {
        _calendarPreviewRecords.value = emptyList()
    }
}
