/*
 * Click callback that ends a focus session: it clears the phase-confirmation wait, then hands the
 * screen's state holders, repositories, save engine and session identifiers to endFocus. The state
 * is passed as MutableState rather than as values, so anything endFocus writes into it reaches the
 * screen that owns it.
 */
package com.almevio.android.ui.todo

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import com.almevio.android.data.model.TimeRecord
import com.almevio.android.data.model.Todo
import com.almevio.android.data.repository.RecordRepository
import com.almevio.android.data.repository.TodoRepository
import com.almevio.android.ui.workspace.MobileFocusSaveEngine
import kotlinx.coroutines.CoroutineScope

internal class EndFocusAction(
    private val awaitingPhaseConfirm: MutableState<Boolean>,
    private val context: Context,
    private val scope: CoroutineScope,
    private val isSaving: MutableState<Boolean>,
    private val isRunning: MutableState<Boolean>,
    private val pendingRecord: MutableState<TimeRecord?>,
    private val elapsedSeconds: MutableIntState,
    private val completedSeconds: MutableIntState,
    private val startTimestamp: MutableLongState,
    private val recordTitle: String,
    private val todo: Todo?,
    private val saveEngine: MobileFocusSaveEngine,
    private val owner: String,
    private val actualStartTime: MutableState<String>,
    private val recordRepository: RecordRepository,
    private val todoRepository: TodoRepository,
    private val sessionDay: String,
    private val saveError: MutableState<String?>,
    private val showCompletionDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Cleared before endFocus is called, so the phase prompt is dismissed whatever endFocus
        // then does.
        awaitingPhaseConfirm.value = false
        // Arguments follow endFocus's parameter order, and several share a type, so any reordering
        // must match that signature.
        endFocus(
            context,
            scope,
            isSaving,
            isRunning,
            pendingRecord,
            elapsedSeconds,
            completedSeconds,
            startTimestamp,
            recordTitle,
            todo,
            saveEngine,
            owner,
            actualStartTime,
            recordRepository,
            todoRepository,
            sessionDay,
            saveError,
            showCompletionDialog,
        )
    }
}
