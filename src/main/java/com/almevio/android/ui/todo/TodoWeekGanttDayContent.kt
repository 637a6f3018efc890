package com.almevio.android.ui.todo

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.geometry.Offset

import com.almevio.android.data.model.Todo
import com.almevio.android.data.model.TodoStatus

import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap

internal class TodoWeekGanttDayContent(
    private val weekDays: List<Date>,
    private val dateFormat: SimpleDateFormat,
    private val todayStr: String,
    private val todosByDay: List<List<Todo>>,
    private val draggingTodo: MutableState<Todo?>,
    private val dragPosition: MutableState<Offset>,
    private val onTodoClick: (Todo) -> Unit,
    private val statusFilter: MutableState<TodoStatus?>,
    private val dropZones: HashMap<String, DropZoneEntry>,
    private val onTodoDrop: (todo: Todo, targetDate: String, targetStatus: TodoStatus) -> Unit
) {
    @Composable
    operator fun invoke(
        itemScope: LazyItemScope,
        index: Int
    ) {
        val day = weekDays[index]
        val dayStr = dateFormat.format(day)
        // Today is found by comparing formatted strings, so todayStr must come from the same
        // dateFormat pattern.
        val isToday = dayStr == todayStr
        val dayTodosAll = todosByDay[index]
        val dayTodos = if (statusFilter.value == null) dayTodosAll else
            dayTodosAll.filter { it.status == statusFilter.value }
        val allTodoCount = dayTodosAll.size
        val registerDropZone =
            DropZoneRegistration(dropZones)
        // Drag callbacks only depend on the drag state, so they are kept across recompositions.
        val onPositionChange = remember(draggingTodo, dragPosition) {
            DragPositionUpdater(draggingTodo, dragPosition)
        }
        val onOffsetChange = remember(dragPosition) { DragOffsetUpdater(dragPosition) }
        // This handler is not remembered, so a new one is built on every recomposition.
        val onDrop =
            DayDropHandler(dateFormat, onTodoDrop, draggingTodo, dragPosition, dropZones)
        DayKanbanColumn(
            dateIndex = index,
            date = day,
            isToday = isToday,
            dayTodos = dayTodos,
            allTodoCount = allTodoCount,
            draggingTodo = draggingTodo.value,
            dragPosition = dragPosition.value,
            onRegisterDropZone = registerDropZone,
            onPositionChange = onPositionChange,
            onOffsetChange = onOffsetChange,
            onDrop = onDrop,
            onTodoClick = onTodoClick
        )
    }
}
