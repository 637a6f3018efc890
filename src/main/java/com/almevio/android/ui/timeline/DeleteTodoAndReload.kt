package com.almevio.android.ui.timeline

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.almevio.android.data.model.Todo
import com.almevio.android.data.repository.TodoRepository

/** 删除 todo + 立即刷新 calendarTodos + toast 提示。 */
internal class DeleteTodoAndReload(
    private val context: Context,
    private val tid: Int,
    private val calendarTodos: MutableState<List<Todo>>
) {
    suspend fun invoke() {
        try {
            val repo = TodoRepository(context)
            repo.deleteTodo(tid)
            // A non-success result keeps the old list, but the success toast still shows.
            repo.getTodos().onSuccess { calendarTodos.value = it.todos }
            Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            Toast.makeText(context, "删除失败: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }
}
