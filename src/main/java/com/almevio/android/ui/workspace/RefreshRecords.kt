/*
 * Packs the record-list refresh into a no-argument action that UI callbacks can hold. It keeps the
 * view model, task row, open-record store, tokens and coroutine scope. It also keeps the mutable
 * states for the busy flag, generation, page, list, more flag, loaded flag and error.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.almevio.android.data.model.TimeRecord
import com.almevio.android.utils.TokenManager

import kotlinx.coroutines.CoroutineScope

internal class RefreshRecords(
    private val model: MobileWorkspaceViewModel,
    private val original: MobileTaskRow,
    private val timer: MobileOpenRecordStore,
    private val tokens: TokenManager,
    private val scope: CoroutineScope,
    private val recordsBusy: MutableState<Boolean>,
    private val recordGeneration: MutableIntState,
    private val recordPage: MutableIntState,
    private val records: MutableState<List<TimeRecord>>,
    private val recordsMore: MutableState<Boolean>,
    private val recordsLoaded: MutableState<Boolean>,
    private val recordError: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        // Every holder is passed unchanged, so each call acts on the same shared record-list
        // state.
        refresh(
            model,
            original,
            timer,
            tokens,
            scope,
            recordsBusy,
            recordGeneration,
            recordPage,
            records,
            recordsMore,
            recordsLoaded,
            recordError
        )
    }
}
