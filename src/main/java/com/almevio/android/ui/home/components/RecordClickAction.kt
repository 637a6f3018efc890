/*
 * Binds one TimeRecord to a click callback, giving the caller a no-argument action that passes
 * that record on each call.
 */
package com.almevio.android.ui.home.components

import com.almevio.android.data.model.TimeRecord

internal class RecordClickAction(
    private val onRecordClick: (TimeRecord) -> Unit,
    private val record: TimeRecord,
) : () -> Unit {
    override fun invoke() {
        onRecordClick(record)
    }
}
