/*
 * The 待办 tab: MobileTaskBoardContent over the workspace view model's task list. It keeps the
 * board's local choices (segment, tag, search, shown day, list or quadrant view) and the dialogs
 * the board opens (batch add, reorder, date picker, export, task detail), and turns every board
 * action into a view-model call.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import com.almevio.android.data.model.CreateTodoRequest
import com.almevio.android.data.model.Todo
import com.almevio.android.data.model.UpdateTodoRequest
import com.almevio.android.utils.TokenManager
import java.util.UUID

@Composable
fun MobileTaskBoard(
    onTaskClick: () -> Unit = {},
    onScheduleClick: () -> Unit = {},
    onRelatedMemoClick: () -> Unit = {},
    showCloseButton: Boolean = false,
    onOpenTools: () -> Unit = onTaskClick,
) {
    val context = LocalContext.current
    val model: MobileWorkspaceViewModel = viewModel(key = "task-board")
    val state by model.tasks.collectAsState()
    val today = remember { MobileWorkspaceRules.today() }
    var segment by remember { mutableStateOf(MobileTaskSegment.TODAY) }
    var tag by remember { mutableStateOf("") }
    var query by remember { mutableStateOf("") }
    var searching by remember { mutableStateOf(false) }
    var viewDay by remember { mutableStateOf(today) }
    var quadrant by remember { mutableStateOf(false) }
    // Batch add is open while non-null; a quadrant's add opens it with that quadrant's priority.
    var batchPriority by remember { mutableStateOf<String?>(null) }
    var batchError by remember { mutableStateOf<String?>(null) }
    var ordering by remember { mutableStateOf<List<Todo>?>(null) }
    var dating by remember { mutableStateOf<MobileTaskRow?>(null) }
    var opened by remember { mutableStateOf<MobileTaskRow?>(null) }
    var exporting by remember { mutableStateOf(false) }
    val staleDays = remember { MobileTodoGentleReminderRules.readInboxStaleDays(context, TokenManager(context).user?.id) }
    val tags = state.all.flatMap { MobileWorkspaceRules.topTags(it) }.distinct().sorted()

    // The day list and the undated list are read together, so every segment has its rows.
    LaunchedEffect(viewDay) { model.refreshTasks(true, viewDay) }

    MobileTaskBoardContent(
        state = state,
        segment = segment,
        tag = tag,
        query = query,
        searching = searching,
        onSegment = { segment = it },
        onTag = { tag = it.orEmpty() },
        onQuery = { query = it },
        onSearch = { searching = !searching; if (!searching) query = "" },
        onCalendar = onScheduleClick,
        onOpenTools = onOpenTools,
        onRefresh = { model.refreshTasks(true, viewDay) },
        onOpen = { opened = it },
        onToggle = { model.toggle(it) },
        onCreate = { title ->
            model.create(
                CreateTodoRequest(
                    title = title,
                    tag = tag.ifBlank { null },
                    tags = listOf(tag).filter { it.isNotBlank() },
                    status = "pending",
                    taskDate = viewDay,
                    draftId = UUID.randomUUID().toString(),
                ),
            ) {}
        },
        onFocus = { opened = it },
        onUndo = { model.undo() },
        onMembership = onRelatedMemoClick,
        onPin = { row -> model.update(row, UpdateTodoRequest(isPinned = row.todo.isPinned != true)) },
        onOrder = { ordering = it },
        onMoveToday = { row -> model.moveDate(row, today) },
        onDate = { dating = it },
        onInbox = { row -> model.moveDate(row, null) },
        onMoveTop = { row ->
            // The task goes first among the pinnable roots of its day, the others keep their order.
            val items = MobileWorkspaceRules.sorted(state.all.filter { it.taskDate?.take(10) == row.todo.taskDate?.take(10) && MobileWorkspaceRules.canPin(it) })
            model.reorder(items, listOfNotNull(row.todo.id) + items.mapNotNull { it.id }.filterNot { it == row.todo.id })
        },
        onMoveAll = { model.moveOverdue() },
        onDelete = { row -> model.delete(row) {} },
        viewDay = viewDay,
        quadrant = quadrant,
        dayLoading = state.loading,
        onViewMode = { quadrant = it },
        onShiftDay = { viewDay = MobileWorkspaceRules.addDays(viewDay, it) },
        onBackToday = { viewDay = today },
        onBatch = { batchError = null; batchPriority = "none" },
        onExport = { exporting = true },
        onQuadrantAdd = { key -> batchError = null; batchPriority = key },
        inboxStaleDays = staleDays,
        onStaleMoveToday = { todo -> model.moveDate(MobileTaskRow(todo, ""), today) },
        onStaleSnooze = { todo, days ->
            model.update(MobileTaskRow(todo, ""), UpdateTodoRequest(inboxSnoozedUntil = MobileTodoGentleReminderRules.computeInboxSnoozeUntilIso(days)))
        },
        onStaleDrop = { todo -> model.delete(MobileTaskRow(todo, "")) {} },
    )

    batchPriority?.let { preset ->
        MobileBatchDialog(
            defaultTarget = "today",
            saving = state.creating,
            error = batchError,
            onDismiss = { batchPriority = null },
            viewingOtherDay = viewDay != today,
        ) { text, target, priority ->
            val requests = MobileTaskExtras.batchRequests(text, target, if (priority == "none") preset else priority, today, viewDay, tags)
            model.createBatch(requests) { created, failed ->
                if (failed) batchError = "已添加 $created 条，其余没有保存成功，请重试。" else batchPriority = null
            }
        }
    }
    ordering?.let { items ->
        MobileTaskOrderDialog(items, state.busy.isNotEmpty(), state.error, { ordering = null }) { ids ->
            model.reorder(items, ids) { ordering = null }
        }
    }
    dating?.let { row ->
        TimarkinDatePickerDialog(row.day.ifBlank { today }, onDismiss = { dating = null }) { day ->
            dating = null
            model.moveDate(row, day)
        }
    }
    if (exporting) MobileWebExportDialog("待办") { exporting = false }
    opened?.let { row -> MobileTaskDetailScreen(row) { opened = null; model.refreshTasks(true, viewDay) } }
}
