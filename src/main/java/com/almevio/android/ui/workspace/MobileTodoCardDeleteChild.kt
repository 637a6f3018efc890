package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState
import com.almevio.android.data.model.Todo

internal class MobileTodoCardDeleteChild(
    private val onChildDelete: (Todo) -> Unit,
    private val child: Todo,
    private val confirmingChildId: MutableState<Int?>
) : (() -> Unit) {
    override fun invoke() {
        // Cleared before the callback runs, so the confirmation resets even if onChildDelete
        // throws.
        confirmingChildId.value = null
        onChildDelete(child)
    }
}
