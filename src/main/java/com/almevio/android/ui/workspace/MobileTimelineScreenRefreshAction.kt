/*
 * Confirms a record deletion by closing the delete prompt and asking the view model to delete the
 * record. The screen data refreshes only from the deletion's completion callback.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.almevio.android.data.model.TimeRecord

internal class MobileTimelineScreenDeleteRecordAction(
    private val record: TimeRecord,
    private val deleting: MutableState<TimeRecord?>,
    private val model: MobileWorkspaceViewModel,
    private val openRecord: MobileOpenRecordStore,
    private val date: MutableState<String>,
    private val weekReload: MutableIntState
) : () -> Unit {
    override fun invoke() {
        // The prompt closes at once, so a record with a null id closes it without a delete or a
        // refresh.
        deleting.value = null
        record.id?.let { id ->
            model.deleteRecord(id) { refresh(model, openRecord, date, weekReload) }
        }
    }
}
