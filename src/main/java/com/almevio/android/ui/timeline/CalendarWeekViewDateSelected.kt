/*
 * A date-selected callback that ignores its date and does nothing.
 */
package com.almevio.android.ui.timeline

import java.util.Date

private object CalendarWeekViewDateSelected : (Date) -> Unit {
    override fun invoke(date: Date) { }
}
