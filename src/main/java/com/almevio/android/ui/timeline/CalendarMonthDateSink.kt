/*
 * Date callback with an empty body that ignores the date.
 */
package com.almevio.android.ui.timeline

import java.util.Date

private object CalendarMonthDateSink : (Date) -> Unit { override fun invoke(date: Date) {} }
