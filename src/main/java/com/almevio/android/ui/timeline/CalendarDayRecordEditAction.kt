/*
 * Binds one TimeRecord to an edit callback, producing a no-argument action that passes it along.
 */
package com.almevio.android.ui.timeline

import com.almevio.android.data.model.TimeRecord

private class CalendarDayRecordEditAction(
    private val onRecordEdit: (TimeRecord) -> Unit,
    private val record: TimeRecord
) : () -> Unit {
    override fun invoke() { onRecordEdit(record) }
}
