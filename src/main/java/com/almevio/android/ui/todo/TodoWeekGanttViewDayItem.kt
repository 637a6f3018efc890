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

@Suppress("UnusedReceiverParameter")
internal class TodoWeekGanttViewDayItem(
    private val weekDays: List<Date>, private val dateFormat: SimpleDateFormat,
    private val todayStr: String, private val todosByDay: List<List<Todo>>,
    private val draggingTodo: MutableState<Todo?>, private val dragPosition: MutableState<Offset>,
    private val onTodoClick: (Todo) -> Unit, private val statusFilter: MutableState<TodoStatus?>,
    private val dropZones: HashMap<String, DropZoneEntry>,
    private val onTodoDrop: (Todo, String, TodoStatus) -> Unit,
) {
    @Composable
    operator fun invoke(item: LazyItemScope, index: Int) {
        val date = weekDays[index]
        val dayIsToday = dateFormat.format(date) == todayStr
        val dayTodos = todosByDay[index].let { all ->
            if (statusFilter.value == null) all else all.filter { it.status == statusFilter.value }
        }
        // Counted before filtering, so the column gets the day's full total.
        val allDayCount = todosByDay[index].size

        // Only the drag update and position callbacks are remembered, keyed on their states; the
        // others are rebuilt each recomposition.
        DayKanbanColumn(
            dayIndex = index, date = date, dayIsToday = dayIsToday,
            dayTodos = dayTodos, allDayCount = allDayCount,
            draggingTodo = draggingTodo.value, dragPosition = dragPosition.value,
            onDropZone = dropZoneCallback(dropZones),
            onDragUpdate = remember(draggingTodo, dragPosition) { dragUpdateCallback(draggingTodo, dragPosition) },
            onDragPosition = remember(dragPosition) { dragPositionCallback(dragPosition) },
            onDragEnd = dragEndCallback(dateFormat, onTodoDrop, draggingTodo, dragPosition, dropZones),
            onTodoClick = onTodoClick,
        )
    }
}
