/*
 * Clears the edit-record state, then reloads the original row's time records through loadRecords.
 * Unlike the refresh actions, it needs no view model or open-record store. It passes only the
 * tokens, the row, the scope and the seven record-list state holders: busy flag, generation
 * counter, page, list, more flag, loaded flag and error.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.almevio.android.data.model.TimeRecord
import com.almevio.android.utils.TokenManager
import kotlinx.coroutines.CoroutineScope

internal class ClearEditRecordAndLoadAction(
    private val editRecordState: MutableState<Int?>,
    private val tokens: TokenManager,
    private val original: MobileTaskRow,
    private val scope: CoroutineScope,
    private val recordsBusyState: MutableState<Boolean>,
    private val recordGenerationState: MutableIntState,
    private val recordPageState: MutableIntState,
    private val recordsState: MutableState<List<TimeRecord>>,
    private val recordsMoreState: MutableState<Boolean>,
    private val recordsLoadedState: MutableState<Boolean>,
    private val recordErrorState: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        // This is reset first, so record editing is closed before loadRecords starts writing to
        // the shared records state.
        editRecordState.value = null
        loadRecords(
            tokens,
            original,
            scope,
            recordsBusyState,
            recordGenerationState,
            recordPageState,
            recordsState,
            recordsMoreState,
            recordsLoadedState,
            recordErrorState
        )
    }
}
