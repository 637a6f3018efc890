/*
 * Steps the date picker's displayed month back by one, with month and year held in two separate
 * Compose states that the shared accessor functions below read and write, as the next-month action
 * also does.
 */
package com.almevio.android.ui.timeline

import androidx.compose.runtime.MutableState

// Accessors for the date picker's displayed month and year state.
internal fun getDisplayMonth(s: MutableState<Int>): Int {
    return s.value
}

internal fun getDisplayYear(s: MutableState<Int>): Int {
    return s.value
}

internal fun setDisplayMonth(s: MutableState<Int>, v: Int) {
    s.value = v
}

internal fun setDisplayYear(s: MutableState<Int>, v: Int) {
    s.value = v
}

internal class DatePickerPrevMonthAction(
    private val displayMonth: MutableState<Int>,
    private val displayYear: MutableState<Int>
) : () -> Unit {
    override fun invoke() {
        // January wraps back to December of the previous year
        if (getDisplayMonth(displayMonth) == 1) {
            // The year is decremented before the month is set to 12, so month 1 of 2024 becomes
            // month 12 of 2023.
            setDisplayYear(displayYear, getDisplayYear(displayYear) - 1)
            setDisplayMonth(displayMonth, 12)
        } else {
            setDisplayMonth(displayMonth, getDisplayMonth(displayMonth) - 1)
        }
    }
}
