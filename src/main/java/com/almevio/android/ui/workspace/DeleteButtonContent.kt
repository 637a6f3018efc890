package com.almevio.android.ui.workspace

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

internal class DeleteButtonContent(
    private val target: MobileTaskRow,
    private val model: MobileWorkspaceViewModel,
    private val original: MobileTaskRow,
    private val onBack: () -> Unit,
    private val deleting: MutableState<MobileTaskRow?>,
    private val state: State<MobileTasksState>,
) {
    @Composable
    operator fun invoke() {
        TextButton(
            onClick = { DeleteAction(model, target, original, onBack, deleting)() },
            enabled = !tasksState(state).busy.contains(target.todo.id),
            content = deleteButtonLabel,
        )
    }
}
