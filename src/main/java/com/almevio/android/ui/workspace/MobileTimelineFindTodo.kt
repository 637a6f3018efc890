/*
 * Opens a task for editing by finding its id among all current tasks and pairing it with the given
 * day.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.almevio.android.data.model.Todo

private class MobileTimelineFindTodo(private val tasks: State<MobileTasksState>, private val editingTask: MutableState<MobileTaskRow?>) : (Int, String) -> Unit {
    override fun invoke(todoId: Int, day: String) {
        val todo: Todo? = tasks.value.all.firstOrNull { it.id == todoId }
        // An id absent from the task list is ignored, leaving editingTask unchanged.
        if (todo != null) {
            editingTask.value = MobileTaskRow(todo, day)
        }
    }
}
