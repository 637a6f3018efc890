/*
 * Follows the same sequence as ResetChildAndRefreshAction, but for the focus state. It sets the
 * focused row to null, then calls refresh with the view model, the original row, the open-record
 * store, the tokens, the scope and the seven record-list state holders. The arguments go in the
 * same order in both actions, so both drive one refresh routine over the same shared records
 * state.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.almevio.android.data.model.TimeRecord
import com.almevio.android.utils.TokenManager
import kotlinx.coroutines.CoroutineScope

internal class ClearFocusAndRefreshAction(
    private val focusState: MutableState<MobileTaskRow?>,
    private val model: MobileWorkspaceViewModel,
    private val original: MobileTaskRow,
    private val timer: MobileOpenRecordStore,
    private val tokens: TokenManager,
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
        // Focus is cleared before refresh is called, so it stays cleared even if refresh throws.
        focusState.value = null
        refresh(
            model,
            original,
            timer,
            tokens,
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
