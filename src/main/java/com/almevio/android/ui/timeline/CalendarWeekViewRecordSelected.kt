/*
 * A record-selected callback that ignores the record and does nothing.
 */
package com.almevio.android.ui.timeline

import com.almevio.android.data.model.TimeRecord

private object CalendarWeekViewRecordSelected : (TimeRecord) -> Unit {
    override fun invoke(record: TimeRecord) { }
}
