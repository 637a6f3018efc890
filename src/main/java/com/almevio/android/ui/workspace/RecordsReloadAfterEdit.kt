/*
 * Runs after a record edit. It takes the same steps in the same order as the add case: it passes
 * false to setAddingRecord for addingRecord, then calls loadRecords with the task row, tokens,
 * scope and every record-list state holder. Its only input is the set of state passed to its
 * constructor.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.almevio.android.data.model.TimeRecord
import com.almevio.android.utils.TokenManager

import kotlinx.coroutines.CoroutineScope

internal class RecordsReloadAfterEdit(
    private val addingRecord: MutableState<Boolean>,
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
) : Function0<Unit> {
    override fun invoke() {
        setAddingRecord(addingRecord, false)
        loadRecords(tokens, original, scope, recordsBusy, recordGeneration, recordPage, records, recordsMore, recordsLoaded, recordError)
    }
}
