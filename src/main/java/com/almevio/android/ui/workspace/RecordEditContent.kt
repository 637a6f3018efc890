/*
 * Shows the record editor for one time record and hands it its two exits. Finishing goes through
 * RecordEditSubmit, which is given the task row, token manager, coroutine scope and every piece of
 * the record-list state, so that it can work with the list after saving. Going back goes through
 * EditRecordDismiss, which only needs the editRecord holder.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.almevio.android.data.model.TimeRecord
import com.almevio.android.ui.recordedit.RecordEditScreen
import com.almevio.android.utils.TokenManager

import kotlinx.coroutines.CoroutineScope

internal class RecordEditContent(
    private val id: Int,
    private val editRecord: MutableState<Int?>,
    private val tokens: TokenManager,
    private val original: MobileTaskRow,
    private val scope: CoroutineScope,
    private val recordsBusy: MutableState<Boolean>,
    private val recordGeneration: MutableIntState,
    private val recordPage: MutableIntState,
    private val records: MutableState<List<TimeRecord>>,
    private val recordsMore: MutableState<Boolean>,
    private val recordsLoaded: MutableState<Boolean>,
    private val recordError: MutableState<String?>,
) {
    @Composable
    operator fun invoke() {
        // onDone is built again on every recomposition, so it always holds the current constructor
        // values. onBack is remembered and keyed on the editRecord holder, so it stays the same
        // instance while that holder stays the same.
        RecordEditScreen(
            recordId = id,
            onSaved = RecordEditSubmit(editRecord, tokens, original, scope, recordsBusy, recordGeneration, recordPage, records, recordsMore, recordsLoaded, recordError),
            onDismiss = remember(editRecord) { EditRecordDismiss(editRecord) },
        )
    }
}
