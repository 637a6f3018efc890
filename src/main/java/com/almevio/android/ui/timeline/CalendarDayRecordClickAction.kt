/*
 * Binds one TimeRecord to a click callback so it can be passed as a no-argument action.
 */
package com.almevio.android.ui.timeline

import com.almevio.android.data.model.TimeRecord

private class CalendarDayRecordClickAction(
    private val onRecordClick: (TimeRecord) -> Unit,
    private val record: TimeRecord
) : () -> Unit {
    override fun invoke() { onRecordClick(record) }
}
