/*
 * Describes one day by its date, day number, text form, and current-month and today flags.
 */
package com.almevio.android.ui.todo

import java.util.Date

data class DayInfo(
    val date: Date,
    val day: Int,
    val dateString: String,
    val isCurrentMonth: Boolean,
    val isToday: Boolean
)
