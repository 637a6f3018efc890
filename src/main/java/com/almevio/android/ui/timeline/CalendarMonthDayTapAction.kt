/*
 * Binds a Date to a day-tap callback, giving a no-argument action.
 */
package com.almevio.android.ui.timeline

import java.util.Date

private class CalendarMonthDayTapAction(
    private val onDayTap: (Date) -> Unit,
    private val date: Date
) : () -> Unit {
    override fun invoke() { onDayTap(date) }
}
