/*
 * Wraps endFocus as a no-argument callback, so the session always ends whatever pendingRecord
 * holds, unlike FocusToggleAction. It carries the same eighteen values, in the same order, that
 * FocusToggleAction passes on its endFocus branch, so both callers drive endFocus identically. The
 * MutableState objects belong to the caller, and any change made through them shows up on the
 * screen that holds them.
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

class EndFocusAction(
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
        // The arguments are positional, so their order must match endFocus's parameter list.
        // Swapping two states of the same type, such as elapsedSeconds and completedSeconds, would
        // still compile but exchange their meaning.
        endFocus(
            context, scope, isSaving, isRunning, pendingRecord, elapsedSeconds,
            completedSeconds, startTimestamp, recordTitle, todo,
            saveEngine, owner, actualStartTime, recordRepository, todoRepository,
            sessionDay, saveError, showCompletionDialog,
        )
    }
}
