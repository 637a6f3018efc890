/*
 * Another record callback that accepts a record and does nothing.
 */
package com.almevio.android.ui.timeline

import com.almevio.android.data.model.TimeRecord

private object CalendarDayRecordNoOpAlt : (TimeRecord) -> Unit {
    override fun invoke(record: TimeRecord): Unit = Unit
}
