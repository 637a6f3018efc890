/*
 * Renders the button column shown when the focus timer has paused at a phase boundary. The
 * finishedWork flag picks the buttons: after a work phase, resume and skip-phase; otherwise a
 * single next-focus button. A full-width finish-and-save button always follows. Every click
 * handler comes from an action factory that is handed the shared state holders rather than their
 * current values, so the handler reads and writes the live timer state when tapped, not a snapshot
 * taken during composition.
 */
package com.almevio.android.ui.todo

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.almevio.android.data.model.TimeRecord
import com.almevio.android.data.model.Todo
import com.almevio.android.data.repository.RecordRepository
import com.almevio.android.data.repository.TodoRepository
import com.almevio.android.ui.workspace.MobileFocusSaveEngine
import kotlinx.coroutines.CoroutineScope

/**
 * Holds no state of its own: every mutable field is a holder owned by the calling screen, so
 * writes made by the actions here are seen by every other composable reading the same holders.
 * finishedWork is a plain Boolean fixed at construction, so switching between the two button sets
 * needs a new instance.
 */
internal class FocusTimerActionButtons(
    private val finishedWork: Boolean,
    private val startTimestamp: MutableLongState,
    private val frozenElapsedSeconds: MutableIntState,
    private val pomodoroPhaseStartSec: MutableIntState,
    private val awaitingPhaseConfirm: MutableState<Boolean>,
    private val isRunning: MutableState<Boolean>,
    private val pomodoroPhase: MutableState<PomodoroPhase>,
    private val context: Context,
    private val scope: CoroutineScope,
    private val isSaving: MutableState<Boolean>,
    private val pendingRecord: MutableState<TimeRecord?>,
    private val elapsedSeconds: MutableIntState,
    private val completedSeconds: MutableIntState,
    private val recordTitle: String,
    private val todo: Todo,
    private val saveEngine: MobileFocusSaveEngine,
    private val owner: String,
    private val actualStartTime: MutableState<String>,
    private val recordRepository: RecordRepository,
    private val todoRepository: TodoRepository,
    private val sessionDay: String,
    private val saveError: MutableState<String?>,
    private val showCompletionDialog: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
            // True means the pause came at the end of a work phase, false means at the end of a
            // break, matching the headline chosen in FocusTimerPomodoroLabel.
            if (finishedWork) {
                // remember is keyed on the holder objects, not on their values, so this handler is
                // built once and reused across recompositions; it is rebuilt only if the caller
                // passes different holder instances.
                Button(
                    onClick = remember(startTimestamp, frozenElapsedSeconds, pomodoroPhaseStartSec, awaitingPhaseConfirm, isRunning) {
                        resumeTimerAction(
                            frozenElapsedSeconds = frozenElapsedSeconds,
                            startTimestamp = startTimestamp,
                            pomodoroPhaseStartSec = pomodoroPhaseStartSec,
                            awaitingPhaseConfirm = awaitingPhaseConfirm,
                            isRunning = isRunning,
                        )
                    },
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    // The label receives the phase holder itself rather than its value, so it
                    // works from the phase current at its own composition.
                    PrimaryButtonLabel(pomodoroPhase)
                }
                // Same keying as the resume button, with pomodoroPhase added because the skip
                // action also receives the phase holder.
                OutlinedButton(
                    onClick = remember(pomodoroPhase, startTimestamp, frozenElapsedSeconds, pomodoroPhaseStartSec, awaitingPhaseConfirm, isRunning) {
                        skipPhaseAction(
                            pomodoroPhase = pomodoroPhase,
                            frozenElapsedSeconds = frozenElapsedSeconds,
                            startTimestamp = startTimestamp,
                            pomodoroPhaseStartSec = pomodoroPhaseStartSec,
                            awaitingPhaseConfirm = awaitingPhaseConfirm,
                            isRunning = isRunning,
                        )
                    },
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    SkipPhaseButtonLabel()
                }
            } else {
                // The only choice after a break besides finishing: one button leading into the
                // next focus round, keyed on the same holders as the skip action.
                Button(
                    onClick = remember(pomodoroPhase, startTimestamp, frozenElapsedSeconds, pomodoroPhaseStartSec, awaitingPhaseConfirm, isRunning) {
                        nextFocusAction(
                            pomodoroPhase = pomodoroPhase,
                            frozenElapsedSeconds = frozenElapsedSeconds,
                            startTimestamp = startTimestamp,
                            pomodoroPhaseStartSec = pomodoroPhaseStartSec,
                            awaitingPhaseConfirm = awaitingPhaseConfirm,
                            isRunning = isRunning,
                        )
                    },
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    NextFocusButtonLabel()
                }
            }
            // Shown in both branches. Unlike the other handlers this one is not wrapped in
            // remember, so finishAndSaveAction is called again on every recomposition of invoke,
            // passing along the saving, record, repository and dialog state it needs.
            TextButton(
                onClick = finishAndSaveAction(
                    awaitingPhaseConfirm = awaitingPhaseConfirm,
                    context = context,
                    scope = scope,
                    isSaving = isSaving,
                    isRunning = isRunning,
                    pendingRecord = pendingRecord,
                    elapsedSeconds = elapsedSeconds,
                    completedSeconds = completedSeconds,
                    startTimestamp = startTimestamp,
                    recordTitle = recordTitle,
                    todo = todo,
                    saveEngine = saveEngine,
                    owner = owner,
                    actualStartTime = actualStartTime,
                    recordRepository = recordRepository,
                    todoRepository = todoRepository,
                    sessionDay = sessionDay,
                    saveError = saveError,
                    showCompletionDialog = showCompletionDialog,
                ),
                modifier = Modifier.fillMaxWidth(),
            ) {
                FinishAndSaveButtonLabel()
            }
        }
    }
}
