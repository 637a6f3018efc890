package com.almevio.android.ui.workspace

import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.DragHandle
import androidx.compose.material.icons.outlined.KeyboardArrowDown
import androidx.compose.material.icons.outlined.KeyboardArrowUp
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp

import com.almevio.android.data.model.Todo

import kotlin.math.abs

@Composable
fun MobileTaskOrderDialog(expected: List<Todo>, busy: Boolean, error: String?, onDismiss: () -> Unit, onSave: (List<Int>) -> Unit) {
    // The local order resets to expected whenever a different expected list is passed in, and
    // otherwise survives recomposition.
    var rows by remember(expected) { mutableStateOf(expected) }
    val current = rememberUpdatedState(rows)
    // This is one row's minimum height in pixels, and dragging this far moves the row one slot.
    val threshold = with(LocalDensity.current) { 56.dp.toPx() }
    // Moves the row with the given id by delta positions; returns whether anything moved.
    fun move(id: Int?, delta: Int): Boolean {
        if (busy) return false
        // With ids [3,7,9], move(7,-1) gives from=1 and to=0, and the list becomes [7,3,9]. An
        // unknown id gives from=-1, which fails the range check below.
        val list = current.value.toMutableList(); val from = list.indexOfFirst { it.id == id }; val to = from + delta
        if (from in list.indices && to in list.indices) { list.add(to, list.removeAt(from)); rows = list; return true }
        return false
    }
    AlertDialog(
        onDismissRequest = { if (!busy) onDismiss() },
        confirmButton = { TextButton(onClick = { onSave(rows.mapNotNull { it.id }) }, enabled = !busy) { Text(if (busy) "正在保存…" else "保存顺序") } },
        dismissButton = { TextButton(onClick = onDismiss, enabled = !busy) { Text("取消") } },
        title = { Text("调整任务顺序") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                Text("长按右侧拖动，也可以点箭头调整。")
                LazyColumn(Modifier.fillMaxWidth().heightIn(max = 440.dp)) {
                    items(rows, key = { requireNotNull(it.id) }) { todo ->
                        Row(Modifier.fillMaxWidth().heightIn(min = 56.dp), verticalAlignment = Alignment.CenterVertically) {
                            Text(todo.title, modifier = Modifier.weight(1f), maxLines = 2)
                            // Up is disabled on the first row and down on the last, matching the
                            // bounds that move checks.
                            IconButton(onClick = { move(todo.id, -1) }, enabled = !busy && rows.firstOrNull()?.id != todo.id) {
                                Icon(Icons.Outlined.KeyboardArrowUp, "上移 ${todo.title}")
                            }
                            IconButton(onClick = { move(todo.id, 1) }, enabled = !busy && rows.lastOrNull()?.id != todo.id) {
                                Icon(Icons.Outlined.KeyboardArrowDown, "下移 ${todo.title}")
                            }
                            val drag = remember(todo.id) { mutableFloatStateOf(0f) }
                            Icon(Icons.Outlined.DragHandle, "长按拖动 ${todo.title}", modifier = Modifier.size(40.dp).padding(8.dp).pointerInput(todo.id, busy, expected) {
                                // No gesture detector runs while busy. Because busy is a
                                // pointerInput key, the detector is reattached when it clears.
                                if (!busy) detectDragGesturesAfterLongPress(onDragStart = { drag.floatValue = 0f }, onDragEnd = { drag.floatValue = 0f }, onDragCancel = { drag.floatValue = 0f }) { change, amount ->
                                    change.consume(); drag.floatValue += amount.y
                                    // After each move the distance resets, so every further slot
                                    // needs another full threshold. For example, a 120dp downward
                                    // drag with a 56dp threshold moves the row two slots.
                                    if (abs(drag.floatValue) >= threshold) { move(todo.id, if (drag.floatValue > 0) 1 else -1); drag.floatValue = 0f }
                                }
                            })
                        }
                    }
                }
                // Any error is shown while the dialog stays open, so the user can retry saving.
                if (error != null) Text(error, color = MaterialTheme.colorScheme.error)
                if (busy) LinearProgressIndicator(Modifier.fillMaxWidth())
            }
        },
    )
}
