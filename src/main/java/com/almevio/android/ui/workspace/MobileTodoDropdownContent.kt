/*
 * Builds a task row's dropdown menu items in a fixed order: move-to-top, caller-supplied actions,
 * pin, open, schedule and focus. Every item except schedule sets the shared menu state to false
 * before running its callback. While busy, only move-top, the actions and pin are disabled.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color

@Composable
fun ColumnScope.MobileTodoDropdownContent(
    row: MobileTaskRow,
    onMoveTop: (() -> Unit)?,
    menu: MutableState<Boolean>,
    busy: Boolean,
    actions: List<Triple<String, Color, () -> Unit>>,
    onPin: (() -> Unit)?,
    onOpen: () -> Unit,
    onFocus: () -> Unit
) {
    if (MobileWorkspaceRules.canPin(row.todo) && onMoveTop != null) {
        DropdownMenuItem(
            text = { MobileTodoMoveTopLabel() },
            onClick = {
                menu.value = false
                onMoveTop()
            },
            enabled = !busy
        )
    }
    // The color in each triple is ignored here; only the label and the callback are used.
    actions.forEach { (label, _, onClick) ->
        DropdownMenuItem(
            text = { MobileTodoActionLabel(label) },
            onClick = {
                menu.value = false
                onClick()
            },
            enabled = !busy
        )
    }
    if (MobileWorkspaceRules.canPin(row.todo) && onPin != null) {
        DropdownMenuItem(
            text = { MobileTodoPinLabel(row) },
            onClick = {
                menu.value = false
                onPin()
            },
            enabled = !busy
        )
    }
    DropdownMenuItem(
        text = { MobileTodoOpenLabel() },
        onClick = {
            menu.value = false
            onOpen()
        }
    )
    // Schedule's click handler is built by MobileTodoScheduleClick, which is given the menu state
    // itself.
    if (MobilePlanRules.canSchedule(row.todo)) {
        DropdownMenuItem(
            text = { MobileTodoScheduleLabel() },
            onClick = MobileTodoScheduleClick(row, menu)
        )
    }
    if (MobileWorkspaceRules.open(row.todo)) {
        DropdownMenuItem(
            text = { MobileTodoFocusLabel() },
            onClick = {
                menu.value = false
                onFocus()
            }
        )
    }
}
