/*
 * Callback for choosing a month in year view that reports it as a zero-padded year-month string.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState
import java.util.Locale

private class MonthSelectedAction(
    private val onMonthChange: (String) -> Unit,
    private val calMode: MutableState<String>,
) : (Int, Int) -> Unit {
    override fun invoke(year: Int, month: Int) {
        // Locale.US keeps ASCII digits, so year 123, month 4 gives "0123-04".
        onMonthChange(String.format(Locale.US, "%04d-%02d", year, month))
        // Choosing a month also leaves year view.
        calMode.value = "month"
    }
}
