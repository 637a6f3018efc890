/*
 * The standalone focus screen's task picker: the open tasks to focus on (today's instances first,
 * MobileWorkspaceRules.focusRows), a quick focus without a task, leaving it for the next day, and a
 * reload after a failed read.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Shows a dialog of focus candidates, recomputed from state on every recomposition. Selecting a
 * row, quick focus, next day, retry and dismiss are all handed to the callbacks, and the dialog
 * keeps no state of its own.
 */
@Composable
internal fun MobileFocusPicker(
    state: MobileTasksState,
    onDismiss: () -> Unit,
    onRefresh: () -> Unit,
    onSelect: (MobileTaskRow) -> Unit,
    onNextDay: () -> Unit,
    onQuickFocus: () -> Unit,
) {
    val today = MobileWorkspaceRules.today()
    // today is used both to look up the day's instances in state.days and as the reference day for
    // focusRows. A day with no entry falls back to an empty list.
    val rows = MobileWorkspaceRules.focusRows(state.all, state.days[today].orEmpty(), today)
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("选择专注任务") },
        text = {
            Column {
                // Copying error into a local lets Kotlin smart-cast it to non-null inside the
                // branch below. It cannot do that for a property read through another object.
                val error = state.error
                when {
                    // The spinner shows only for a first load, that is loading and not yet loaded.
                    // A reload over data already present skips it, so the error or the empty
                    // notice can show instead. The empty notice shows only when there is no error.
                    state.loading && !state.loaded -> CircularProgressIndicator()
                    error != null -> {
                        Text(error, color = MaterialTheme.colorScheme.error)
                        TextButton(onRefresh) { Text("重试") }
                    }
                    rows.isEmpty() -> Text("暂无未完成的待办", color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
                // The list sits after the when block rather than inside it, so rows stay visible
                // under an error or during a reload. Capping the height at 360dp keeps a long list
                // scrolling inside the dialog.
                LazyColumn(Modifier.heightIn(max = 360.dp)) {
                    // Each label is the recording title, plus " · " and the day when row.day is
                    // not blank. A tap runs the action that FocusRowAction builds from onSelect
                    // and that row.
                    items(rows, key = { it.todo.id ?: 0 }) { row ->
                        Text(
                            MobileWorkspaceRules.recordingTitle(row.todo, state.all) + if (row.day.isNotBlank()) " · ${row.day}" else "",
                            Modifier.fillMaxWidth().clickable(onClick = FocusRowAction(onSelect, row)).padding(vertical = 12.dp),
                        )
                    }
                }
            }
        },
        confirmButton = { TextButton(onQuickFocus) { Text("快速专注") } },
        dismissButton = { TextButton(onNextDay) { Text("明天再说") } },
    )
}
