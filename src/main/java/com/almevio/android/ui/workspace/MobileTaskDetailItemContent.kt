/*
 * Builds the mobile task-detail screen as one lazy-list item: a single column holding an error
 * card, status, fields, subtasks, a top card, linked time records, a timer banner, action buttons
 * and a delete footer. Every value and callback comes through the constructor, so the class keeps
 * no state of its own. Each section reads the row, state and record flags and reports taps back
 * through the lambdas. The busy flag disables editing controls while an operation runs, and the
 * record flags choose between the error, loading, list and empty-text views.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material.icons.outlined.HourglassEmpty
import androidx.compose.material.icons.outlined.PlayArrow
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.almevio.android.data.model.TimeRecord
import com.almevio.android.data.model.Todo
import com.almevio.android.data.model.TodoStatus

/**
 * Content is an extension on LazyItemScope, so it can only be called inside a lazy list item, for
 * example within a LazyColumn item block.
 */
internal class MobileTaskDetailItemContent(
    private val state: MobileTasksState,
    private val recordError: String?,
    private val recordsBusy: Boolean,
    private val recordsLoaded: Boolean,
    private val colors: ColorScheme,
    private val records: List<TimeRecord>,
    private val recordsMore: Boolean,
    private val onMoreRecords: () -> Unit,
    private val timerBanner: @Composable () -> Unit,
    private val busy: Boolean,
    private val onDelete: () -> Unit,
    private val onRetry: () -> Unit,
    private val row: MobileTaskRow,
    private val focus: FocusManager,
    private val onStatus: (TodoStatus) -> Unit,
    private val onField: (MobileTaskField) -> Unit,
    private val onChildOrder: () -> Unit,
    private val onToggle: (Todo) -> Unit,
    private val onChild: (Todo) -> Unit,
    private val onDeleteChild: (Todo) -> Unit,
    private val onFocus: (Todo) -> Unit,
    private val adding: Boolean,
    private val newSub: String,
    private val onAddSub: () -> Unit,
    private val onNewSub: (String) -> Unit,
    private val onTop: () -> Unit,
    private val onRecord: (TimeRecord) -> Unit,
    private val onSupplement: () -> Unit,
    private val timerHere: Boolean,
    private val onStart: () -> Unit,
    private val timerBusy: Boolean,
    private val timerRunning: Boolean
) {
    @Composable
    fun LazyItemScope.Content() {
        Column(
            Modifier.padding(horizontal = miniDp(36)).padding(top = miniDp(26)),
            verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start
        ) {
            // The screen-level error card appears first, with its 12dp gap, only when state.error
            // is non-null.
            state.error?.let { error ->
                MobileErrorCard(error, onRetry)
                Spacer(Modifier.height(12.dp))
            }
            MiniCard { MobileTaskStatusCardContent(row, busy, colors, focus, onStatus)(this) }
            Spacer(Modifier.height(miniDp(22)))
            MiniCard { MobileTaskDetailFieldsCard(busy, focus, onField, colors, row) }
            Row(Modifier.padding(top = miniDp(30), bottom = miniDp(16)), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                // Counts completed children for the header, so five children with two COMPLETED
                // shows "子任务 2/5" and no children shows 0/0.
                val done = row.children.count { it.safeStatus == TodoStatus.COMPLETED }
                Text("子任务 $done/${row.children.size}", fontSize = miniSp(33), fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                // The reorder button appears only with two or more children and is disabled while
                // busy.
                if (row.children.size > 1) {
                    TextButton(onChildOrder, enabled = !busy) {
                        Text("调整顺序")
                    }
                }
            }
            MiniCard { MobileTaskCardContent(row, state, colors, onToggle, onChild, onDeleteChild, onFocus, adding, newSub, onAddSub, onNewSub)(this) }
            Spacer(Modifier.height(miniDp(26)))
            MobileTaskDetailMiniCard(row, busy, onField, onTop)
            Row(Modifier.fillMaxWidth().padding(top = miniDp(44), bottom = miniDp(20)), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                Text("做这件事的记录", fontSize = miniSp(33), fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                // The count appears only once records have loaded without error and at least one
                // exists, so three records shows "3 条".
                if (recordsLoaded && recordError == null && records.isNotEmpty()) {
                    Text("${records.size} 条", color = colors.primary, fontSize = miniSp(24))
                }
            }
            // The records error card reuses the same onRetry as the screen-level error.
            if (recordError != null) MobileErrorCard(recordError, onRetry)
            // The loading text shows only before the first load completes, so later loads
            // triggered by the more button leave the existing list in place.
            if (recordsBusy && !recordsLoaded) Text("正在读取关联记录…", color = colors.onSurfaceVariant)
            // Once records have loaded without error, the list shows when there are entries and
            // the hint text shows when there are none.
            if (recordsLoaded && recordError == null) {
                if (records.isNotEmpty()) MiniCard { MobileTaskDetailRecordsList(records, colors, onRecord) }
                else Text("还没有记录。点下面“开始做”计时，做完自动记下来。", color = colors.onSurfaceVariant, modifier = Modifier.padding(vertical = miniDp(24)), fontSize = miniSp(26))
            }
            // The more button depends only on recordsMore, so it can appear next to an error card;
            // it is disabled and told it is busy while records are loading.
            if (recordsMore) TextButton(onMoreRecords, enabled = !recordsBusy) {
                MobileTaskDetailLoadMoreLabel(recordsBusy)(this)
            }
            timerBanner()
            Row(Modifier.fillMaxWidth().padding(top = miniDp(36)), horizontalArrangement = Arrangement.spacedBy(miniDp(18)), verticalAlignment = Alignment.Top) {
                MiniButton("补一条", onSupplement, Modifier.weight(1f), ghost = true, icon = Icons.Outlined.Edit)
                if (MobileWorkspaceRules.open(row.todo)) {
                    // The click runs MobileTaskDetailFocusAction with onFocus and the row rather
                    // than calling onFocus directly.
                    MiniButton("专注", MobileTaskDetailFocusTodoAction(onFocus, row), Modifier.weight(1f), ghost = true, icon = Icons.Outlined.HourglassEmpty)
                    // Start is disabled while the timer is busy or running anywhere, so with
                    // timerRunning true and timerHere false the button reads "开始做" but cannot be
                    // pressed.
                    MiniButton(if (timerHere) "正在计时" else "开始做", onStart, Modifier.weight(1f), enabled = !timerBusy && !timerRunning, icon = Icons.Outlined.PlayArrow)
                }
            }
            // Deleting the task is blocked while any other operation is busy.
            TextButton(onDelete, Modifier.fillMaxWidth().padding(top = miniDp(24)), enabled = !busy) {
                MobileTaskDeleteTodoLabel(colors)(this)
            }
        }
    }
}

/** The date, priority and tag cells; each clears focus first, so a pending text edit is saved. */
@Composable
private fun MobileTaskDetailFieldsCard(busy: Boolean, focus: FocusManager, onField: (MobileTaskField) -> Unit, colors: ColorScheme, row: MobileTaskRow) {
    Column(Modifier.padding(horizontal = miniDp(26), vertical = miniDp(6))) {
        MiniCell("日期", row.day.ifBlank { "收集箱" }, enabled = !busy, onClick = { focus.clearFocus(); onField(MobileTaskField.DATE) })
        MiniCell("优先级", MobileWorkspaceRules.priorityLabel(row.todo), enabled = !busy, onClick = { focus.clearFocus(); onField(MobileTaskField.PRIORITY) })
        MiniCell("标签", row.todo.recordingTags.joinToString("、").ifBlank { "选择标签" }, enabled = !busy, onClick = { focus.clearFocus(); onField(MobileTaskField.TAGS) }, divider = false)
    }
}

/** The linked records, one cell each (content and its span); tapping one opens it. */
@Composable
private fun MobileTaskDetailRecordsList(records: List<TimeRecord>, colors: ColorScheme, onRecord: (TimeRecord) -> Unit) {
    Column(Modifier.padding(horizontal = miniDp(26), vertical = miniDp(6))) {
        records.forEach { record ->
            val span = listOfNotNull(record.startTime, record.endTime).joinToString(" – ") { it.replace('T', ' ').take(16) }
            MiniCell(record.content.ifBlank { "（无内容）" }, span.ifBlank { record.date }, onClick = { onRecord(record) }, divider = record != records.last())
        }
    }
}
