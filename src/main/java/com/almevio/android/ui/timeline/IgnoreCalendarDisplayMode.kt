/*
 * Do-nothing callback that accepts a CalendarDisplayMode and ignores it.
 */
package com.almevio.android.ui.timeline

private object IgnoreCalendarDisplayMode : (CalendarDisplayMode) -> Unit {
    override operator fun invoke(it: CalendarDisplayMode) {}
}
