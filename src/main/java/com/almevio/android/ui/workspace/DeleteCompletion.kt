package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

internal class DeleteCompletion(
    private val target: MobileTaskRow,
    private val original: MobileTaskRow,
    private val onBack: () -> Unit,
    private val deleting: MutableState<MobileTaskRow?>,
) : Function0<Unit> {
    override fun invoke() {
        setDeleting(deleting, null)
        // Leave the detail screen when the task shown here was the one deleted
        if (target.todo.id == original.todo.id) onBack()
    }
}
