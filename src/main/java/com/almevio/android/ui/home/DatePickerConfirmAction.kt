/*
 * Formats the three shared date fields as a zero-padded year-month-day string and passes it to the
 * selection callback when confirmed.
 */
package com.almevio.android.ui.home

import androidx.compose.runtime.MutableState
import java.util.Locale

internal class DatePickerConfirmAction(
    private val onDateSelected: (String) -> Unit,
    private val selectedYear: MutableState<Int>,
    private val selectedMonth: MutableState<Int>,
    private val selectedDay: MutableState<Int>
) : () -> Unit {
    override fun invoke(): Unit {
        // Locale.ROOT keeps the digits ASCII on any device locale, so year 2024, month 3 and day 7
        // become "2024-03-07".
        val dateString = String.format(
            Locale.ROOT,
            "%04d-%02d-%02d",
            selectedYear.value,
            selectedMonth.value,
            selectedDay.value
        )
        onDateSelected(dateString)
    }
}
