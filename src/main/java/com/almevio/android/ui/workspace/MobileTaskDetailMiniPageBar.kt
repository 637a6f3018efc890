package com.almevio.android.ui.workspace

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import com.almevio.android.data.model.Todo

private fun showMenu(menuExpanded: MutableState<Boolean>) {
    menuExpanded.value = true
}

private fun hideMenu(menuExpanded: MutableState<Boolean>) {
    menuExpanded.value = false
}

/**
 * Clears the open state before calling `onEdit`, so the menu is already closed when the callback
 * runs; the inbox, move-today and pin factories below work the same way.
 */
private fun editAction(onEdit: () -> Unit, menuExpanded: MutableState<Boolean>): () -> Unit = {
    hideMenu(menuExpanded)
    onEdit()
}

private fun orderAction(onOrder: () -> Unit, menuExpanded: MutableState<Boolean>): () -> Unit = {
    hideMenu(menuExpanded)
    onOrder()
}

private fun inboxAction(onInbox: () -> Unit, menuExpanded: MutableState<Boolean>): () -> Unit = {
    hideMenu(menuExpanded)
    onInbox()
}

private fun moveTodayAction(onMoveToday: () -> Unit, menuExpanded: MutableState<Boolean>): () -> Unit = {
    hideMenu(menuExpanded)
    onMoveToday()
}

private fun pinAction(onPin: () -> Unit, menuExpanded: MutableState<Boolean>): () -> Unit = {
    hideMenu(menuExpanded)
    onPin()
}

private fun scheduleAction(row: MobileTaskRow, menuExpanded: MutableState<Boolean>): () -> Unit = {
    hideMenu(menuExpanded)
    MobilePlanner.open(row.day, row.todo.id)
}

@Composable
internal fun RowScope.MobileTaskDetailMenuActions(
    menuExpanded: MutableState<Boolean>,
    colors: ColorScheme,
    row: MobileTaskRow?,
    onEdit: () -> Unit,
    busy: Boolean,
    onOrder: () -> Unit,
    onMoveToday: () -> Unit,
    onInbox: () -> Unit,
    onPin: () -> Unit,
) {
    Box(Modifier) {
        // Remembered per state object, so the same click lambda is reused across recompositions
        // until a different `menuExpanded` is passed.
        IconButton(onClick = remember(menuExpanded) { { showMenu(menuExpanded) } }) {
            Icon(Icons.Default.MoreVert, contentDescription = "更多")
        }
        DropdownMenu(
            expanded = menuExpanded.value,
            onDismissRequest = remember(menuExpanded) { { hideMenu(menuExpanded) } },
            modifier = Modifier.background(colors.surface.copy(alpha = 1f)),
        ) {
            if (row != null && MobilePlanRules.canSchedule(row.todo)) {
                DropdownMenuItem(
                    text = { Text("AI 安排时间") },
                    onClick = scheduleAction(row, menuExpanded),
                )
            }
            DropdownMenuItem(
                text = { Text("编辑") },
                onClick = remember(menuExpanded, onEdit) { editAction(onEdit, menuExpanded) },
                enabled = !busy,
            )
            // Without a row, the rule is checked against an empty Todo.
            if (MobileWorkspaceRules.canPin(row?.todo ?: Todo())) {
                // This item ignores `busy`.
                DropdownMenuItem(
                    text = { Text("调整顺序") },
                    onClick = remember(menuExpanded, onOrder) { orderAction(onOrder, menuExpanded) },
                )
            }
            // Recurrence templates get neither move item.
            if (row != null && !MobileWorkspaceRules.recurrenceTemplate(row.todo)) {
                DropdownMenuItem(
                    text = { Text("移到今天") },
                    onClick = remember(menuExpanded, onMoveToday) { moveTodayAction(onMoveToday, menuExpanded) },
                    enabled = !busy,
                )
                if (row.todo.parentId == null) {
                    DropdownMenuItem(
                        text = { Text("移回收集箱") },
                        onClick = remember(menuExpanded, onInbox) { inboxAction(onInbox, menuExpanded) },
                        enabled = !busy,
                    )
                }
            }
            if (row != null && MobileWorkspaceRules.canPin(row.todo)) {
                DropdownMenuItem(
                    text = { Text(if (row.todo.isPinned == true) "取消置顶" else "置顶待办") },
                    onClick = remember(menuExpanded, onPin) { pinAction(onPin, menuExpanded) },
                    enabled = !busy,
                )
            }
        }
    }
}
