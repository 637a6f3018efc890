package com.almevio.android.ui.todo

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.sp
import com.almevio.android.data.model.Todo

internal class TodoListItemPostponeMenu(
    private val todo: Todo,
    private val onPostpone: (Todo, String) -> Unit,
    private val showPostponeMenu: MutableState<Boolean>
) {
    // Content of the postpone dropdown: one entry per postpone option
    @Composable
    operator fun invoke(
        dropdownMenuScope: ColumnScope
    ) {
        for ((label, isoDate) in buildPostponeOptions(todo.safeTaskDate)) {
            // The menu state is cleared before onPostpone runs, so the menu is hidden whatever the
            // callback then does.
            DropdownMenuItem(
                text = {
                    Text(
                        text = label,
                        fontSize = 14.sp
                    )
                },
                onClick = {
                    showPostponeMenu.value = false
                    onPostpone(todo, isoDate)
                }
            )
        }
    }
}
