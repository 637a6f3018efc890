/*
 * Do-nothing callback that accepts a CalendarSubMode and ignores it.
 */
package com.almevio.android.ui.timeline

private object IgnoreCalendarSubMode : (CalendarSubMode) -> Unit {
    override operator fun invoke(it: CalendarSubMode) {}
}
