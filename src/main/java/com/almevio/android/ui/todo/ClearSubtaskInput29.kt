package com.almevio.android.ui.todo

import androidx.compose.runtime.MutableState

internal class ClearSubtaskInput29(
    private val subtaskTitleDelegate: MutableState<String>,
    private val addingSubtaskToDelegate: MutableState<Int?>
) : () -> Unit {
    /**
     * Resets the title and the target together, with no view model call.
     */
    override fun invoke() {
        subtaskTitleDelegate.value = ""
        addingSubtaskToDelegate.value = null
    }
}
