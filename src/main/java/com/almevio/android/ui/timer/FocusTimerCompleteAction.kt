package com.almevio.android.ui.timer

import com.almevio.android.data.model.Todo

internal class FocusTimerCompleteAction(
    private val onComplete: (updatedTodo: Todo) -> Unit,
    private val onDismiss: () -> Unit
) : (Todo) -> Unit {
    override fun invoke(updatedTodo: Todo) {
        onComplete(updatedTodo)
        onDismiss()
    }
}
