package com.almevio.android.ui.todo

import androidx.compose.ui.geometry.Offset
import com.almevio.android.data.model.Todo

internal class KanbanColumnDragStartA(
    private val onDragStart: (Todo, Offset) -> Unit,
    private val todo: Todo
) : (Offset) -> Unit {
    override fun invoke(position: Offset) {
        onDragStart(todo, position)
    }
}
