/*
 * Advances the displayed month by one as a no-argument callback, mirroring the previous-month
 * action over the same month and year states.
 */
package com.almevio.android.ui.timeline

import androidx.compose.runtime.MutableState

internal class DatePickerNextMonthAction(
    private val displayMonth: MutableState<Int>,
    private val displayYear: MutableState<Int>
) : () -> Unit {
    override fun invoke() {
        // December wraps forward to January of the next year
        if (getDisplayMonth(displayMonth) == 12) {
            // For example, month 12 of 2023 becomes month 1 of 2024.
            setDisplayYear(displayYear, getDisplayYear(displayYear) + 1)
            setDisplayMonth(displayMonth, 1)
        } else {
            setDisplayMonth(displayMonth, getDisplayMonth(displayMonth) + 1)
        }
    }
}
