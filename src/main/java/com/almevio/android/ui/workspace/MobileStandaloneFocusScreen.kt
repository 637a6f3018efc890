package com.almevio.android.ui.workspace

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.lifecycle.viewmodel.compose.viewModel

import com.almevio.android.data.model.Todo
import com.almevio.android.ui.todo.FocusTimerScreen

@Composable
fun MobileStandaloneFocusScreen(
    title: String = "专注",
    tags: List<String> = emptyList(),
    onBack: () -> Unit
) {
    // The fixed key gives this screen its own view model instance, apart from those with other
    // keys.
    val model: MobileWorkspaceViewModel = viewModel(key = "standalone-focus")
    val state by model.tasks.collectAsState()
    var selected by remember { mutableStateOf<MobileTaskRow?>(null) }
    var picker by remember { mutableStateOf(false) }
    LaunchedEffect(Unit) {
        model.refreshTasks(false)
    }
    val row = selected
    val target = row?.todo ?: Todo(title = title, tags = tags)
    val sessionTitle = row?.let { MobileWorkspaceRules.recordingTitle(it.todo, state.all) } ?: title
    // Keying on the target id discards the timer's remembered state whenever the chosen task
    // changes.
    key(target.id) {
        FocusTimerScreen(
            task = target,
            onBack = onBack,
            onClose = {
                MobileTodoEvents.changed()
                onBack()
            },
            day = row?.day,
            initialSessionTitle = sessionTitle,
            onRequestChangeTask = { picker = true }
        )
    }
    if (picker) MobileFocusPicker(
        state = state,
        onDismiss = { picker = false },
        onRefresh = { model.refreshTasks(false) },
        onSelect = {
            selected = it
            picker = false
        },
        onNextDay = { picker = false },
        onQuickFocus = {
            selected = null
            picker = false
        }
    )
}
