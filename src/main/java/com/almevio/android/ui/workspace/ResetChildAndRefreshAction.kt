/*
 * Closes the child-row view by setting its state to null, then runs the shared refresh routine for
 * the original row. Everything refresh needs is captured at construction: the view model, the
 * open-record store, the token manager, the coroutine scope and seven record-list state holders
 * for the busy flag, generation counter, page, list, more flag, loaded flag and error. The action
 * keeps no state of its own.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.almevio.android.data.model.TimeRecord
import com.almevio.android.utils.TokenManager
import kotlinx.coroutines.CoroutineScope

internal class ResetChildAndRefreshAction(
    private val childState: MutableState<MobileTaskRow?>,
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
        // This is cleared before refresh is called, so the child view stays closed even if refresh
        // throws.
        childState.value = null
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
