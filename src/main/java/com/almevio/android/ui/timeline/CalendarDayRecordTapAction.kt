/*
 * Captures a record and a click callback; invoking it calls the callback with that record.
 */
package com.almevio.android.ui.timeline

import com.almevio.android.data.model.TimeRecord

private class CalendarDayRecordTapAction(
    private val onRecordClick: (TimeRecord) -> Unit,
    private val record: TimeRecord
) : () -> Unit {
    override fun invoke() { onRecordClick(record) }
}
