/*
 * Gives a text-change callback that writes each new string into the caller's subtask title state.
 * The action is remembered per state object.
 */
package com.almevio.android.ui.todo

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Stable
import androidx.compose.runtime.remember

@Composable
internal fun rememberSetSubtaskTitleAction(
    subtaskTitle: MutableState<String>
): (String) -> Unit {
    return remember(subtaskTitle) {
        SetSubtaskTitleAction(subtaskTitle)
    }
}

@Stable
private class SetSubtaskTitleAction(
    private val subtaskTitle: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        // The text is stored as given, blanks included; AddSubtaskAction checks for a blank title
        // later.
        subtaskTitle.value = it
    }
}
