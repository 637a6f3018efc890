/*
 * Captures one TimeRecord with the edit handler; each invocation hands that record to
 * onRecordEdit.
 */
package com.almevio.android.ui.timeline

import com.almevio.android.data.model.TimeRecord

/**
 * CalendarWeekView 周网格中的记录编辑回调。
 */
internal class RecordEditAction(
    private val onRecordEdit: (TimeRecord) -> Unit,
    private val record: TimeRecord,
) : () -> Unit {
    override fun invoke() {
        onRecordEdit(record)
    }
}
