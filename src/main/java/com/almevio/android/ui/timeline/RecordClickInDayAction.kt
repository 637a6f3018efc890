/*
 * Pairs a grid record with its click handler, forwarding the captured record to onRecordClick
 * whenever invoked.
 */
package com.almevio.android.ui.timeline

import com.almevio.android.data.model.TimeRecord

/**
 * CalendarWeekView 周网格中的记录点击回调。
 */
internal class RecordClickInDayAction(
    private val onRecordClick: (TimeRecord) -> Unit,
    private val record: TimeRecord,
) : () -> Unit {
    override fun invoke() {
        onRecordClick(record)
    }
}
