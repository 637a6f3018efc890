/*
 * Runs after a record has been added. It first passes false to setAddingRecord for the
 * addingRecord flag, then calls loadRecords with the task row, tokens, scope and all the
 * record-list state holders. Holding these as fields lets the step be passed on as a plain
 * no-argument callback.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.almevio.android.data.model.TimeRecord
import com.almevio.android.utils.TokenManager

import kotlinx.coroutines.CoroutineScope

internal class RecordsReloadAfterAdd(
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
        // The adding flag is reset before the reload starts, so the reset happens even if
        // loadRecords leaves work running in the scope after it returns.
        setAddingRecord(addingRecord, false)
        loadRecords(tokens, original, scope, recordsBusy, recordGeneration, recordPage, records, recordsMore, recordsLoaded, recordError)
    }
}
