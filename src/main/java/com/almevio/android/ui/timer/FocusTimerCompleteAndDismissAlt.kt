package com.almevio.android.ui.timer

import com.almevio.android.data.model.Todo

class FocusTimerCompleteAndDismissAlt(
    private val onComplete: (Todo) -> Unit,
    private val onDismiss: () -> Unit
) : (Todo) -> Unit {
    override fun invoke(updatedTodo: Todo) {
        onComplete(updatedTodo)
        // Dismissal runs only if onComplete returns without throwing.
        onDismiss()
    }
}
