package com.almevio.android.ui.timeline

import android.content.Context
import androidx.compose.runtime.MutableState
import com.almevio.android.data.model.Todo
import com.almevio.android.data.model.UpdateTodoRequest
import com.almevio.android.data.repository.TodoRepository

/** 更新 todo，刷新 [calendarTodos]，然后清空 editingTodo。 */
internal class UpdateTodoAndReload(
    private val context: Context,
    private val id: Int,
    private val request: UpdateTodoRequest,
    private val calendarTodos: MutableState<List<Todo>>,
    private val editingTodo: MutableState<Todo?>
) {
    suspend fun invoke() {
        val repo = TodoRepository(context)
        // If this throws, the exception propagates and editingTodo stays set.
        repo.updateTodo(id, request)
        try {
            // Reload errors are swallowed so editingTodo still clears; the list changes only on
            // success.
            repo.getTodos().onSuccess { calendarTodos.value = it.todos }
        } catch (e: Exception) {
        }
        editingTodo.value = null
    }
}
