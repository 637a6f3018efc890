package com.almevio.android.ui.todo

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import com.almevio.android.data.model.Todo
import com.almevio.android.data.model.TodoStatus
import java.text.SimpleDateFormat

/** drop 事件处理：找命中的 drop zone → 回调 onTodoDrop（只传有变化的日期/状态），最后清除拖动状态 */
internal class TodoDropHandler(
    private val dateFormat: SimpleDateFormat,
    private val onTodoDrop: (Todo, String?, TodoStatus?) -> Unit,
    private val draggingTodo: MutableState<Todo?>,
    private val dragPosition: MutableState<Offset>,
    private val dropZones: HashMap<String, DropZoneEntry>
) : () -> Unit {
    override fun invoke() {
        val todo = draggingTodo.value
        if (todo != null) {
            val pos = dragPosition.value
            val target = findDropTarget(dropZones, pos)
            if (target != null) {
                val targetDate = dateFormat.format(target.date)
                val targetStatus = target.status ?: TodoStatus.PENDING
                val dateChanged = targetDate != todo.taskDate
                val statusChanged = targetStatus != (todo.status ?: TodoStatus.PENDING)

                if (dateChanged || statusChanged) {
                    // Unchanged fields are passed as null.
                    onTodoDrop(todo,
                        if (dateChanged) targetDate else null,
                        if (statusChanged) targetStatus else null)
                }
            }
        }
        draggingTodo.value = null
    }
}
