/*
 * Starts a timed recording for the selected task row through the open-record store. It passes a
 * record-list refresh as the store's onSynced callback. That refresh uses the same shared state
 * holders as RefreshRecords, so both paths update one list. With no row selected, invoking it does
 * nothing.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.almevio.android.data.model.TimeRecord
import com.almevio.android.utils.TokenManager

import kotlinx.coroutines.CoroutineScope

/**
 * Holds the same refresh arguments as RefreshRecords, plus the optional row and the tasks state
 * whose full list is read when building the title.
 */
internal class StartRecording(
    private val row: MobileTaskRow?,
    private val timer: MobileOpenRecordStore,
    private val state: State<MobileTasksState>,
    private val model: MobileWorkspaceViewModel,
    private val original: MobileTaskRow,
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
        // A null row skips begin entirely. The title is the rules' recording title followed by
        // each recording tag as " #tag". For example, a base title of Write report with tags work
        // and urgent gives Write report #work #urgent, and an empty tag list leaves the base title
        // unchanged. The same tag list is also passed separately as tags.
        row?.let { current ->
            timer.begin(
                title = MobileWorkspaceRules.recordingTitle(
                    current.todo,
                    state.value.all
                ) + current.todo.recordingTags.joinToString(separator = "") { tag ->
                    " #$tag"
                },
                todoId = current.todo.id,
                day = current.day,
                tags = current.todo.recordingTags,
                onSynced = {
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
            )
        }
    }
}
