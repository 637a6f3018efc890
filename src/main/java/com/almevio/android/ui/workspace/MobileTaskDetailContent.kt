package com.almevio.android.ui.workspace

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.almevio.android.data.model.TimeRecord
import com.almevio.android.data.model.Todo
import com.almevio.android.data.model.TodoStatus

/**
 * Apart from the edit buffers and menu flags, all changes go through callbacks, and each callback
 * defaults to a no-op so callers wire only what they need. onSaveText receives the trimmed title,
 * the untrimmed note and a continuation to run once saving is done.
 */
@Composable
fun MobileTaskDetailContent(
    row: MobileTaskRow?,
    state: MobileTasksState,
    records: List<TimeRecord>,
    recordsLoaded: Boolean,
    recordError: String?,
    newSub: String,
    adding: Boolean,
    onBack: () -> Unit = {},
    onEdit: () -> Unit = {},
    onStatus: (TodoStatus) -> Unit = {},
    onToggle: (Todo) -> Unit = {},
    onChild: (Todo) -> Unit = {},
    onDeleteChild: (Todo) -> Unit = {},
    onNewSub: (String) -> Unit = {},
    onAddSub: () -> Unit = {},
    onFocus: (Todo) -> Unit = {},
    onDelete: () -> Unit = {},
    onSupplement: () -> Unit = {},
    onRecord: (TimeRecord) -> Unit = {},
    onRetry: () -> Unit = {},
    onStart: () -> Unit = {},
    timerBanner: @Composable () -> Unit = {},
    timerRunning: Boolean = false,
    timerHere: Boolean = false,
    timerBusy: Boolean = false,
    onPin: () -> Unit = {},
    recordsBusy: Boolean = false,
    recordsMore: Boolean = false,
    onMoreRecords: () -> Unit = {},
    onMoveToday: () -> Unit = {},
    onMoveDate: () -> Unit = {},
    onInbox: () -> Unit = {},
    onTop: () -> Unit = {},
    onOrder: () -> Unit = {},
    onChildOrder: () -> Unit = {},
    onField: (MobileTaskField) -> Unit = {},
    onSaveText: (String, String, () -> Unit) -> Unit = { _, _, _ -> }
) {
    val colors = MaterialTheme.colorScheme
    val focus = LocalFocusManager.current
    val busy = adding || row?.todo?.id in state.busy
    val titleState = remember(row?.todo?.id) { mutableStateOf(row?.todo?.title.orEmpty()) }
    val noteState = remember(row?.todo?.id) { mutableStateOf(row?.todo?.description.orEmpty()) }
    val titleFocused = remember { mutableStateOf(false) }
    val noteFocused = remember { mutableStateOf(false) }
    val menuOpen = remember { mutableStateOf(false) }
    // Follow the model's text unless the user is currently editing the field.
    LaunchedEffect(row?.todo?.title) { if (!titleFocused.value) titleState.value = row?.todo?.title.orEmpty() }
    // An external change to the description replaces the note buffer only while the note field is
    // not being edited, the same rule as for the title.
    LaunchedEffect(row?.todo?.description) { if (!noteFocused.value) noteState.value = row?.todo?.description.orEmpty() }
    // A null description counts as empty, so an untouched empty note is not dirty. The title is
    // compared untrimmed, so a buffer "Read " against the title "Read" is dirty and saves as
    // "Read".
    fun dirty() = row != null && (titleState.value != row.todo.title || noteState.value != row.todo.description.orEmpty())
    // Saves only changed text with a non-blank title; otherwise just continues with done.
    fun commit(done: () -> Unit = {}) {
        // A blank title blocks the whole save, even if only the note changed, but done still runs
        // so that navigation is never stuck.
        if (dirty() && titleState.value.isNotBlank()) onSaveText(titleState.value.trim(), noteState.value, done) else done()
    }
    // Focus is cleared before the commit so that both editors leave edit mode. onBack passed as
    // done therefore runs only when onSaveText calls it back, or at once if nothing needs saving.
    fun back(done: () -> Unit = {}) { focus.clearFocus(force = true); commit(done) }
    Scaffold(
        modifier = Modifier.fillMaxSize().mobileCanvasBackground().imePadding(),
        topBar = {
            MiniPageBar(
                title = "待办详情",
                onBack = { back(onBack) },
                enabled = !busy,
                actions = {
                    Box {
                        // Every menu entry closes the menu before calling its action.
                        HeaderChip("更多", MiniIcons.Menu) { menuOpen.value = true }
                        DropdownMenu(menuOpen.value, { menuOpen.value = false }, Modifier.background(colors.surface)) {
                            DropdownMenuItem({ Text("编辑") }, { menuOpen.value = false; onEdit() }, leadingIcon = { Icon(MiniIcons.Edit, null) }, enabled = row != null && !busy)
                            DropdownMenuItem({ Text("收藏夹排序") }, { menuOpen.value = false; onOrder() }, leadingIcon = { Icon(MiniIcons.Refresh, null) }, enabled = row != null && !busy)
                            DropdownMenuItem({ Text("移到今天") }, { menuOpen.value = false; onMoveToday() }, leadingIcon = { Icon(MiniIcons.Receipt, null) }, enabled = row != null && !busy)
                            DropdownMenuItem({ Text("放入备忘") }, { menuOpen.value = false; onInbox() }, leadingIcon = { Icon(MiniIcons.Note, null) }, enabled = row != null && !busy)
                            DropdownMenuItem({ Text("计时组件") }, { menuOpen.value = false; onPin() }, leadingIcon = { Icon(MiniIcons.Pin, null) }, enabled = !busy)
                        }
                    }
                }
            )
        },
        containerColor = Color.Transparent, contentWindowInsets = WindowInsets(0),
        content = { padding ->
            LazyColumn(
                Modifier.fillMaxSize().padding(padding).testTag("task-detail-list"),
                contentPadding = PaddingValues(bottom = miniDp(60))
            ) {
                // Order matters when there is no row: an error beats loading, and loading beats
                // the empty placeholder. Once a row exists, these flags no longer affect the list.
                when {
                    row == null && state.error != null -> item { MiniError(state.error!!, onRetry, Modifier.padding(miniDp(18))) }
                    row == null && state.loading -> item { MiniLoading(Modifier.padding(miniDp(18))) }
                    row == null -> item { MiniEmpty(Modifier.padding(miniDp(18))) }
                    else -> {
                        // The header, title, note and section headings share one lazy item and
                        // scroll as a block; the records follow as separate items.
                        item {
                            val accent = Color(parseAccent(row.list?.color))
                            val statusMenu = remember { mutableStateOf(false) }
                            MiniPanel(color = accent.copy(alpha = .14f), radius = 0.dp) {
                                Row(Modifier.padding(miniDp(14)), verticalAlignment = Alignment.CenterVertically) {
                                    // The badge shows the first character of the list name; a
                                    // missing or blank name falls back to "全".
                                    MiniBadge(row.list?.name?.take(1).orEmpty().ifBlank { "全" }, accent)
                                    Spacer(Modifier.width(miniDp(14)))
                                    Text(row.list?.name ?: "全部待办", color = colors.onSurfaceVariant, fontSize = miniSp(17), maxLines = 1, overflow = TextOverflow.Ellipsis)
                                    if (row.todo.status == TodoStatus.INBOX) {
                                        Spacer(Modifier.width(miniDp(8))); Text("（备忘）", color = colors.onSurfaceVariant.copy(.66f), fontSize = miniSp(16))
                                    }
                                    Spacer(Modifier.weight(1f))
                                    MiniBadge(row.todo.status.statusLabel(), colors.onSurface.copy(.35f), MiniIcons.ChevronDown, compact = true, modifier = Modifier.width(miniDp(112)), onClick = { statusMenu.value = true })
                                    Box {
                                        miniDropdownMenu(statusMenu.value, { statusMenu.value = false }, MobileTaskStatus.entries, select = { onStatus(it.status) }, item = { _, it -> Text(it.label) }, modifier = Modifier.testTag("task-detail-status-menu"))
                                    }
                                }
                            }
                            Row(Modifier.padding(start = miniDp(18), top = miniDp(18), end = miniDp(18), bottom = 0.dp), verticalAlignment = Alignment.CenterVertically) {
                                MiniBadge(null, if (row.todo.isDone) accent else colors.surfaceContainerHigh, if (row.todo.isDone) MiniIcons.Check else null, modifier = Modifier.size(miniDp(31)).clickable { onToggle(row.todo) }.testTag("task-detail-complete"))
                                Spacer(Modifier.width(miniDp(12)))
                                // The title is committed on the IME Done action, on a hardware
                                // Enter key-down (consumed by returning true), or on blur. The
                                // blur check reads the old focus flag before storing the new one,
                                // so the initial unfocused report does not trigger a save.
                                BasicTextField(titleState.value, { titleState.value = it }, keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done), keyboardActions = KeyboardActions(onDone = { focus.clearFocus(force = true); commit() }), singleLine = true, textStyle = MiniText(28, 34, start = TextAlign.Start, color = colors.onSurface), modifier = Modifier.weight(1f).onFocusChanged { state -> if (titleFocused.value && !state.isFocused) commit(); titleFocused.value = state.isFocused }.onPreviewKeyEvent { key -> if (key.key == Key.Enter && key.type == KeyEventType.KeyDown) { focus.clearFocus(force = true); commit(); true } else false }.testTag("task-detail-title"), decorationBox = { value -> if (titleState.value.isBlank()) Text("任务标题", color = colors.onSurfaceVariant.copy(.42f), fontSize = miniSp(28), fontWeight = FontWeight.SemiBold); value() })
                            }
                            if (!row.todo.isDone) MiniDateTimeChip(row.todo.dueDate, row.todo.dueTime, Modifier.padding(start = miniDp(18), top = miniDp(10)), high = row.todo.priority > 0)
                            Card(shape = RoundedCornerShape(0.dp), colors = CardDefaults.cardColors(containerColor = colors.surface), modifier = Modifier.fillMaxWidth().padding(top = miniDp(18))) { Column(Modifier.padding(miniDp(18)).animateContentSize()) {
                                // The color name appears only when a description exists;
                                // noteColorName falls back to "默认" for a null or unknown color.
                                MiniSectionTitle(if (row.todo.description.isNullOrBlank()) "备注" else "备注（${noteColorName(row.todo.noteColor)}）", MiniIcons.Pen, colors.onSurfaceVariant, Modifier.testTag("task-detail-note-title"))
                                // The note field is multi-line, so Enter adds a newline, and its
                                // only save trigger is losing focus.
                                BasicTextField(noteState.value, { noteState.value = it }, textStyle = MiniText(17.5f, 26.5f, start = TextAlign.Start, color = colors.onSurface), modifier = Modifier.fillMaxWidth().padding(top = miniDp(8)).onFocusChanged { state -> if (noteFocused.value && !state.isFocused) commit(); noteFocused.value = state.isFocused }.testTag("task-detail-note"), decorationBox = { value -> if (noteState.value.isBlank()) Text("添加备注…", color = colors.onSurfaceVariant.copy(.42f), fontSize = miniSp(17.5f)); value() })
                            }}
                            MiniSectionTitle("子任务", MiniIcons.Menu, colors.onSurfaceVariant, Modifier.padding(start = miniDp(18), top = miniDp(18)))
                            if (row.todo.status != TodoStatus.INBOX) MiniDateTimeChip(row.todo.plannedDate, row.todo.plannedTime, Modifier.padding(start = miniDp(18), top = miniDp(10)), leading = "计")
                            MiniSectionTitle("时间记录", MiniIcons.Clock, colors.onSurfaceVariant, Modifier.padding(start = miniDp(18), top = miniDp(18)))
                        }
                        // Retrying a record error calls both onRetry and onSupplement, in that
                        // order.
                        recordError?.let { item { MiniError(it, { onRetry(); onSupplement() } , Modifier.padding(miniDp(18))) } }
                        // The spinner shows only before the first page arrives; later page loads
                        // leave recordsLoaded true and show no spinner.
                        recordsBusy.takeIf { it && !recordsLoaded }?.let { item { MiniLoading(Modifier.padding(miniDp(18))) } }
                        // The "no records" placeholder needs a finished load, so an empty list is
                        // not mistaken for an empty history while loading.
                        recordsLoaded.takeIf { it && records.isEmpty() }?.let { item { MiniEmpty(Modifier.padding(miniDp(18)), MiniIcons.Clock, "暂无活动记录") } }
                        // Keying by record id keeps each row's identity when pages are appended,
                        // so ids must be unique across all loaded pages.
                        items(records, key = { it.id }) { record -> TimeRecordRow(record, Modifier.padding(horizontal = miniDp(18), vertical = miniDp(4))) { onRecord(it) } }
                        // While more pages exist, a tappable "load more" row ends the list.
                        // Otherwise a badge counts the loaded records; for example, 12 records
                        // show "共 12 条记录".
                        if (recordsMore) item { MiniEmpty(Modifier.clickable(onClick = onMoreRecords), MiniIcons.Refresh, "加载更多记录…") } else if (recordsLoaded && records.isNotEmpty()) item { Box(Modifier.fillMaxWidth().padding(miniDp(18)), Alignment.Center) { MiniBadge("共 ${records.size} 条记录", colors.surfaceContainerHigh, modifier = Modifier.testTag("task-records-count")) } }
                    }
                }
            }
        }
    )
}

/**
 * A translucent white pill for top-bar actions; the icon is optional and sits before the label.
 */
@Composable private fun HeaderChip(text: String, icon: ImageVector? = null, onClick: () -> Unit) { Surface(onClick = onClick, shape = RoundedCornerShape(miniDp(18)), color = Color.White.copy(.18f), contentColor = Color.White) { Row(Modifier.padding(horizontal = miniDp(18), vertical = miniDp(10)), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(miniDp(8))) { if (icon != null) Icon(icon, null, Modifier.size(miniDp(28))); Text(text, fontSize = miniSp(23)) } } }

/**
 * Looks up a known color key and returns its label. A null or unlisted key returns "默认", and the
 * map is rebuilt on every call.
 */
fun noteColorName(color: String?): String = mapOf("yellow" to "黄色", "green" to "绿色", "red" to "红色", "blue" to "蓝色", "white" to "白色", "purple" to "紫色", "orange" to "橙色", "pink" to "粉色")[color] ?: "默认"
