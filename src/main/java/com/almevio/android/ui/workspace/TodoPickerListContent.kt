package com.almevio.android.ui.workspace

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.TextButton
import androidx.compose.ui.Modifier

import com.almevio.android.data.model.Todo
import com.almevio.android.data.model.TodoStatus

/**
 * Only rows sets the item count and order; all and selectedTodoId are passed through to the button
 * content.
 */
private class TodoPickerListContent(
    private val rows: List<MobileTaskRow>,
    private val onTodoSelected: (Int) -> Unit,
    private val all: List<Todo>,
    private val selectedTodoId: Int?,
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        // Keys from rowKey must be unique across rows, because Compose lazy lists reject duplicate
        // keys.
        scope.items(
            count = rows.size,
            key = { index -> rowKey(rows[index]) },
        ) { i ->
            val row = rows[i]
            // done is true only for a completed status.
            val done = row.todo.safeStatus == TodoStatus.COMPLETED
            TextButton(
                onClick = todoRowClick(onTodoSelected, row),
                modifier = Modifier.fillMaxWidth(),
            ) {
                todoButtonContent(row, all, done, selectedTodoId)
            }
        }
    }
}
