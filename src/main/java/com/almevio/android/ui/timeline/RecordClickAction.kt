/*
 * Binds one TimeRecord to a click handler; each invocation passes that same record to
 * onRecordClick.
 */
package com.almevio.android.ui.timeline

import com.almevio.android.data.model.TimeRecord

/**
 * CalendarWeekView 的记录点击回调。
 */
internal class RecordClickAction(
    private val onRecordClick: (TimeRecord) -> Unit,
    private val record: TimeRecord,
) : () -> Unit {
    override fun invoke() { onRecordClick(record) }
}
