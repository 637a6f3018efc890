/*
 * Renders the "结束" text button that ends a focus session. Its click clears the time-up flag, then
 * passes every session state holder, repository and value it received straight to endFocus. The
 * button keeps no state of its own: the MutableState holders belong to the caller and are shared
 * with it, so endFocus can read and change them on the caller's behalf.
 */
package com.almevio.android.ui.todo

import android.content.Context
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import com.almevio.android.data.model.TimeRecord
import com.almevio.android.data.model.Todo
import com.almevio.android.data.repository.RecordRepository
import com.almevio.android.data.repository.TodoRepository
import com.almevio.android.ui.workspace.MobileFocusSaveEngine
import kotlinx.coroutines.CoroutineScope

@Composable
internal fun EndFocusButton(
    timeUp: MutableState<Boolean>,
    context: Context,
    scope: CoroutineScope,
    isSaving: MutableState<Boolean>,
    isRunning: MutableState<Boolean>,
    pendingRecord: MutableState<TimeRecord?>,
    elapsedSeconds: MutableIntState,
    completedSeconds: MutableIntState,
    startTimestamp: MutableLongState,
    recordTitle: String,
    todo: Todo,
    saveEngine: MobileFocusSaveEngine,
    owner: String,
    actualStartTime: MutableState<String>,
    recordRepository: RecordRepository,
    todoRepository: TodoRepository,
    sessionDay: String,
    saveError: MutableState<String?>,
    showCompletionDialog: MutableState<Boolean>
) {
    // timeUp is set to false first, in the same click handler, before endFocus is given the rest
    // of the session state.
    TextButton({ timeUp.value = false; endFocus(context, scope, isSaving, isRunning, pendingRecord, elapsedSeconds, completedSeconds, startTimestamp, recordTitle, todo, saveEngine, owner, actualStartTime, recordRepository, todoRepository, sessionDay, saveError, showCompletionDialog) }) { Text("结束") }
}
