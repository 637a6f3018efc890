package com.almevio.android.ui.todo

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import com.almevio.android.data.model.Todo

internal class TodoWeekDragStart(
    private val draggingTodo: MutableState<Todo?>,
    private val dragPosition: MutableState<Offset>
) : (Todo, Offset) -> Unit {
    override fun invoke(todo: Todo, position: Offset) {
        draggingTodo.value = todo
        // 用传入的位置直接当拖动初始位置
        dragPosition.value = position
    }
}
