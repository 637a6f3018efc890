/*
 * The weekly journal page's small click handlers and icons (MobileWeeklyJournalDialogLambda builds
 * them from the dialog's shared states), the act helper the journal actions run their tasks
 * through, and the state writers those actions call.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ChevronRight
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun CloseIcon() {
    Icon(Icons.Outlined.Close, contentDescription = "关闭")
}

@Composable
internal fun NextWeekIcon() {
    Icon(Icons.Outlined.ChevronRight, contentDescription = "下一周", modifier = Modifier.size(18.dp))
}

// The diary segment leaves the weekly page; the active weekly segment does nothing.
internal class ToggleClick(private val active: Boolean, private val onDismiss: () -> Unit) : () -> Unit {
    override fun invoke() {
        if (!active) onDismiss()
    }
}

internal class ExportClick(private val exportOpen: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        exportOpen.value = true
    }
}

/**
 * Reads week.value at tap time, not when the click object is built, so each tap steps back from
 * the week shown at that moment.
 */
internal class PrevWeekClick(private val week: MutableState<String>) : () -> Unit {
    override fun invoke() {
        week.value = MobileWeeklyRules.previous(week.value)
    }
}

/**
 * current is fixed when the click is built. It is passed to MobileWeeklyRules.next together with
 * the week read at tap time.
 */
internal class NextWeekClick(private val current: String, private val week: MutableState<String>) : () -> Unit {
    override fun invoke() {
        week.value = MobileWeeklyRules.next(week.value, current)
    }
}

/**
 * Each tap gives the counter a new value, so anything keyed on it sees a changed key and runs
 * again, even with no other state change.
 */
internal class ReloadClick(private val reload: MutableIntState) : () -> Unit {
    override fun invoke() {
        reload.intValue++
    }
}

internal class ScoreMenuToggle(private val scoreMenu: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        scoreMenu.value = !scoreMenu.value
    }
}

internal class ScoreMenuDismiss(private val scoreMenu: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        scoreMenu.value = false
    }
}

/**
 * Clears the last edit error before editing opens, so a reopened editor does not show an old
 * message.
 */
internal class EditClick(private val editError: MutableState<String?>, private val editing: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        editError.value = null
        editing.value = true
    }
}

/**
 * Each tap runs UnlockJournalAction through journalDialogAct. It therefore shares the saving
 * guard, the error state and the history refresh with the other journal actions.
 */
internal class UnlockClick(
    private val engine: MobileWeeklyEngine,
    private val week: MutableState<String>,
    private val journalState: MutableState<MobileWeeklyRules.Journal?>,
    private val scope: CoroutineScope,
    private val saving: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val history: MutableState<List<MobileWeeklyRules.Entry>>,
) : () -> Unit {
    override fun invoke() {
        journalDialogAct(scope, saving, error, engine, history, UnlockJournalAction(engine, week, journalState))
    }
}

// One action at a time: while saving is set a call returns at once; a success refreshes the
// history (keeping the old list if that fails), a failure shows its message.
internal fun journalDialogAct(
    scope: CoroutineScope,
    saving: MutableState<Boolean>,
    error: MutableState<String?>,
    engine: MobileWeeklyEngine,
    history: MutableState<List<MobileWeeklyRules.Entry>>,
    task: suspend () -> Unit,
) {
    // The guard is checked and set before launch, on the calling thread. A second tap before the
    // coroutine starts is refused.
    if (saving.value) return
    saving.value = true
    error.value = null
    scope.launch {
        try {
            task()
            // The history is refreshed only after the task succeeds. If the list call fails, the
            // previous list stays and the action still counts as done.
            history.value = runCatching { engine.list() }.getOrDefault(history.value)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // An exception with no message falls back to a fixed text.
            error.value = e.message ?: "操作没有成功，请重试"
        }
        saving.value = false
    }
}

internal fun writeJournal(journalState: MutableState<MobileWeeklyRules.Journal?>, journal: MobileWeeklyRules.Journal) {
    journalState.value = journal
}

internal fun writeConfirmDelete(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

internal fun writeWeek(state: MutableState<String>, value: String) {
    state.value = value
}
