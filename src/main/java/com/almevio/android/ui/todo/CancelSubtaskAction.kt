/*
 * Gives a callback that abandons subtask entry by emptying the title state and setting the parent
 * id state to null, without calling the view model.
 */
package com.almevio.android.ui.todo

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Stable
import androidx.compose.runtime.remember

@Composable
internal fun rememberCancelSubtaskAction(
    subtaskTitle: MutableState<String>,
    addingSubtaskTo: MutableState<Int?>
): () -> Unit {
    // Keyed on both state objects, so the same action is kept until the caller passes different
    // state holders.
    return remember(subtaskTitle, addingSubtaskTo) {
        CancelSubtaskAction(subtaskTitle, addingSubtaskTo)
    }
}

@Stable
private class CancelSubtaskAction(
    private val subtaskTitle: MutableState<String>,
    private val addingSubtaskTo: MutableState<Int?>
) : () -> Unit {
    override fun invoke() {
        subtaskTitle.value = ""
        addingSubtaskTo.value = null
    }
}
