package com.almevio.android.ui.todo

import com.almevio.android.data.model.Todo
import com.almevio.android.data.model.UpdateTodoRequest
import com.almevio.android.data.repository.TodoRepository

internal suspend fun updateEndFocusTodo(
    id: Int?, todoRepository: TodoRepository, todo: Todo,
    sessionDay: String, effText: String, effClass: String,
    newActualTime: Double,
) {
    // An empty text or category is sent as null rather than as an empty string. A failed update
    // throws from getOrThrow.
    val id = id; if (id != null) todoRepository.updateTodo(id, UpdateTodoRequest(
        actualTime = newActualTime,
        // Recurring todos are updated for the day of this session only
        viewDate = if ((todo.isRecurring == true || todo.isRecurringInstance == true)) sessionDay else null,
        efficiencyText = effText.ifEmpty { null },
        efficiencyClass = effClass.ifEmpty { null },
    )).getOrThrow()
}
