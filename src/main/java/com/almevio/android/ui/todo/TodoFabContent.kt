package com.almevio.android.ui.todo

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Stable
import androidx.compose.runtime.remember

@Composable
internal fun rememberTodoFabContent(
    showCreateDialog: MutableState<Boolean>
): @Composable () -> Unit {
    val content = remember(showCreateDialog) {
        TodoFabContent(showCreateDialog)
    }
    // Called from a composable lambda, as Compose cannot invoke the class as a slot itself.
    val slot: @Composable () -> Unit = { content() }
    return slot
}

@Stable
private class TodoFabContent(
    private val showCreateDialog: MutableState<Boolean>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        FloatingActionButton(
            onClick = rememberShowCreateDialogAction(showCreateDialog),
            containerColor = MaterialTheme.colorScheme.primary
        ) {
            // The second argument is the icon's content description, used by accessibility
            // services.
            Icon(Icons.Default.Add, "新建待办")
        }
    }
}
