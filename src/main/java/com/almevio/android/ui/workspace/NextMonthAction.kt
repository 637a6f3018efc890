/*
 * Steps the shown month forward by one, then moves the selection into that month.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState
import kotlin.text.take

internal class NextMonthAction(
    private val today: String,
    private val month: MutableState<String>,
    private val selected: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // This runs before the selection update, which reads the new month.value and compares it
        // with the first seven characters of today.
        month.value = MobileCalendarRules.moveMonth(month.value, 1)
        // Select today in the current month, otherwise the first day of the month.
        selected.value = if (month.value == today.take(7)) today else "${month.value}-01"
    }
}
