/*
 * One todo of the plain list: a check box for completion, title, status and date; a delete button
 * in edit mode. viewMode CARD draws it raised, LIST flat.
 */
package com.almevio.android.ui.todo

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.almevio.android.data.model.Todo
import com.almevio.android.data.model.TodoStatus
import com.almevio.android.viewmodel.TodoViewModel

@Composable
fun TodoItemCard(
    todo: Todo,
    viewMode: TodoViewModel.ViewMode,
    isEditMode: Boolean,
    onTodoClick: () -> Unit,
    onTodoComplete: () -> Unit,
    onTodoDelete: () -> Unit
) {
    // The whole card is clickable for onTodoClick. The only difference between view modes is
    // elevation: 2 dp for CARD and 0 dp for any other mode.
    Card(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onTodoClick),
        elevation = CardDefaults.cardElevation(if (viewMode == TodoViewModel.ViewMode.CARD) 2.dp else 0.dp)
    ) {
        Row(Modifier.padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            // The box is checked only when the status is COMPLETED. A toggle just calls
            // onTodoComplete and drops the new checked value, so the caller decides what status
            // follows.
            Checkbox(checked = todo.safeStatus == TodoStatus.COMPLETED, onCheckedChange = { onTodoComplete() })
            // weight(1f) gives the text column all the width left over, which keeps the check box
            // at the start and the delete button at the end.
            Column(Modifier.weight(1f)) {
                Text(todo.title, style = MaterialTheme.typography.bodyLarge)
                Text(
                    listOfNotNull(todo.safeStatus.displayName, todo.taskDate).joinToString(" · "),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.outline
                )
            }
            // The delete button is composed only in edit mode, so outside it the row has no way to
            // delete.
            if (isEditMode) {
                IconButton(onClick = onTodoDelete) { Icon(Icons.Default.Delete, contentDescription = "删除") }
            }
        }
    }
}
