package com.almevio.android.ui.todo

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Stable
import androidx.compose.runtime.remember

import com.almevio.android.data.model.Todo

@Composable
internal fun rememberSetAddingSubtaskToAction(
    addingSubtaskTo: MutableState<Int?>
): (Todo) -> Unit {
    return remember(addingSubtaskTo) {
        SetAddingSubtaskToAction(addingSubtaskTo)
    }
}

@Stable
private class SetAddingSubtaskToAction(
    private val addingSubtaskTo: MutableState<Int?>
) : (Todo) -> Unit {
    override fun invoke(it: Todo) {
        // Replaces any earlier id, so only one parent is tracked at a time.
        addingSubtaskTo.value = it.id
    }
}
