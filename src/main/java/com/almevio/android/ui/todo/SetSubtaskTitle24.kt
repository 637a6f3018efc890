/*
 * Writes each change of the subtask title text into the shared Compose state.
 */
package com.almevio.android.ui.todo

import androidx.compose.runtime.MutableState

internal class SetSubtaskTitle24(private val subtaskTitleDelegate: MutableState<String>) :
        (String) -> Unit {
    override fun invoke(it: String) {
        subtaskTitleDelegate.value = it
    }
}
