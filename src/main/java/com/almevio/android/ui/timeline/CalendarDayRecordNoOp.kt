/*
 * Record callback that ignores its argument and does nothing.
 */
package com.almevio.android.ui.timeline

import com.almevio.android.data.model.TimeRecord

private object CalendarDayRecordNoOp : (TimeRecord) -> Unit {
    override fun invoke(record: TimeRecord): Unit = Unit
}
