/*
 * A record long-press callback that ignores the record and does nothing.
 */
package com.almevio.android.ui.timeline

import com.almevio.android.data.model.TimeRecord

private object CalendarWeekViewRecordLongPress : (TimeRecord) -> Unit {
    override fun invoke(record: TimeRecord) { }
}
