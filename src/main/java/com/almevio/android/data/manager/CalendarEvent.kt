/*
 * One event read from a device calendar: its id, title, start and end (epoch ms), the all-day
 * flag and the calendar it belongs to.
 */
package com.almevio.android.data.manager

data class CalendarEvent(
    val id: Long,
    val title: String,
    val startTime: Long,
    val endTime: Long,
    val isAllDay: Boolean,
    val calendarId: Long,
    val calendarName: String
)
