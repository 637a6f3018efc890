/*
 * Called with a time record, it stores that record's id in the shared editRecord state, replacing
 * any earlier id.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

import com.almevio.android.data.model.TimeRecord

internal class EditRecordAction(
    private val editRecord: MutableState<Int?>
) : (TimeRecord) -> Unit {
    override fun invoke(entry: TimeRecord) {
        editRecord.value = entry.id
    }
}
