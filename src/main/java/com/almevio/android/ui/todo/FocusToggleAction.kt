/*
 * Makes the main focus button's click do one of two things, depending on whether pendingRecord
 * holds a record. If it holds one, the click calls endFocus with the saving-related states. If it
 * is null, the click calls startFocus with the timer and pomodoro states. The class only holds
 * references to Compose state that the caller owns, so both branches act on the same values the
 * screen reads. Implementing () -> Unit lets an instance be passed directly as an onClick.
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

class FocusToggleAction(
    private val pendingRecord: MutableState<TimeRecord?>,
    private val context: Context,
    private val scope: CoroutineScope,
    private val isSaving: MutableState<Boolean>,
    private val isRunning: MutableState<Boolean>,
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
    private val pomodoroPhaseStartSec: MutableIntState,
    private val pomodoroPhase: MutableState<PomodoroPhase>,
    private val pomodoroCount: MutableIntState,
    private val extraSeconds: MutableIntState,
) : () -> Unit {

    override fun invoke() {
        // A non-null pendingRecord sends the click to endFocus instead of starting another
        // session. FocusButtonLabel tests this same condition, so the button text always matches
        // the branch taken here.
        if (pendingRecord.value != null) {
            endFocus(
                context, scope, isSaving, isRunning, pendingRecord, elapsedSeconds,
                completedSeconds, startTimestamp, recordTitle, todo,
                saveEngine, owner, actualStartTime, recordRepository, todoRepository,
                sessionDay, saveError, showCompletionDialog,
            )
        } else {
            // This branch runs only when no record is pending. The pomodoro and extraSeconds
            // states are passed here and never to endFocus.
            startFocus(
                actualStartTime, startTimestamp, elapsedSeconds,
                pomodoroPhaseStartSec, pomodoroPhase, pomodoroCount, extraSeconds,
                context, recordTitle, todo, saveError, isRunning,
            )
        }
    }
}
