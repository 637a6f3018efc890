package com.almevio.android.ui.timer

import com.almevio.android.data.model.Todo

class FocusTimerCompleteAndDismiss(
    private val onComplete: (Todo) -> Unit,
    private val onDismiss: () -> Unit
) : (Todo) -> Unit {
    override fun invoke(updatedTodo: Todo) {
        // Completion always runs before dismissal.
        onComplete(updatedTodo)
        onDismiss()
    }
}
