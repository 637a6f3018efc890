/*
 * Renders the one running timer record held by MobileOpenRecordStore and the dialogs for starting,
 * editing, finishing and discarding it. The wrapper composables collect store.state and turn
 * button presses into store calls (refresh, begin, finish, edit, discard, retryStatus,
 * postponeStatus, confirmCompletion). The content composables only draw what they are given and
 * report user actions through lambdas. Whether a dialog is open is held in remembered local state.
 * The banner and the start sheet can share one store, so an open record there disables starting
 * another.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.MoreVert
import androidx.compose.material.icons.outlined.RadioButtonChecked
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.almevio.android.data.model.Todo
import com.almevio.android.utils.TokenManager
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.delay

/**
 * Connects the store to the banner content and adds three overlays driven by store state: the
 * completion dialog, the pending-status retry row and the edit dialog.
 */
@Composable
fun MobileOpenRecordBanner(store: MobileOpenRecordStore, onSaved: () -> Unit) {
    val state by store.state.collectAsState()
    // Holds the pending-status key seen on the previous effect run, so a change from pending to
    // cleared can be detected.
    var priorPending by remember { mutableStateOf<String?>(null) }
    var editing by remember { mutableStateOf<MobileOpenRecord?>(null) }
    // The effect reruns only when the pending key changes. If the previous key was "a" and the
    // pending status is now null, onSaved fires once and the stored key becomes null. On the first
    // run the stored key is null, so nothing fires.
    LaunchedEffect(state.pendingStatus?.key) {
        if (priorPending != null && state.pendingStatus == null) onSaved()
        priorPending = state.pendingStatus?.key
    }
    // Every way out of this dialog calls confirmCompletion(null), which clears completedSession
    // and so removes the dialog.
    state.completedSession?.let { session ->
        AlertDialog(
            onDismissRequest = { store.confirmCompletion(null) },
            confirmButton = { TextButton(onClick = { store.confirmCompletion(null) }) { Text("知道了") } },
            dismissButton = { TextButton(onClick = { store.confirmCompletion(null) }) { Text("打开待办") } },
            title = { Text("计时已保存") },
            text = { Text("操作日期：" + session.todoDay) },
        )
    }
    // Both buttons are disabled while statusBusy is set, so a second status request cannot start
    // while one is running.
    state.pendingStatus?.let { pending ->
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Text(pending.message + "，但待办状态未更新（" + pending.day + "）。重试只更新状态，不重复计时或保存记录。")
            Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                TextButton(onClick = { store.retryStatus() }, enabled = !state.statusBusy) { Text("重试状态") }
                TextButton(onClick = { store.postponeStatus() }, enabled = !state.statusBusy) { Text("稍后处理") }
            }
        }
    }
    // onSaved is passed into store.finish so the caller is told only after the store finishes
    // saving. onEdit just sets editing, which opens the dialog below.
    MobileOpenRecordBannerContent(
        state = state, onRefresh = store::refresh, onFinish = { store.finish(onSaved) }, onDiscard = store::discard, onEdit = {editing=it},
    )
    // A successful edit closes the dialog and then calls onSaved. Cancelling only clears editing.
    editing?.let { record ->
        MobileTimerEditContent(record, state.busy, state.error, { editing = null }, { content,start -> store.edit(record, content, start) { editing = null; onSaved() } })
    }
}

/**
 * Draws the store error card and, when a record is open, a card with its title, tags, a live
 * elapsed clock and the finish button. Edit and discard sit in an overflow menu.
 */
@Composable
fun MobileOpenRecordBannerContent(
    state: MobileOpenRecordState, onRefresh: () -> Unit, onFinish: () -> Unit, onDiscard: () -> Unit,
    onEdit: (MobileOpenRecord) -> Unit = {},
) {
    var discard by remember { mutableStateOf(false) }
    var menu by remember { mutableStateOf(false) }
    // Keyed on the open record's startTime, so the ticker restarts for a different record. With no
    // open record it returns at once and now keeps its first value.
    val now by produceState(System.currentTimeMillis(), state.open?.startTime) {
        if (state.open == null) return@produceState
        // Updates now every second. Compose cancels the loop when the key changes or the banner
        // leaves composition.
        while (true) { value = System.currentTimeMillis(); delay(1000) }
    }
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // The error card is drawn even when no record is open; its action calls onRefresh.
        state.error?.let { MobileErrorCard(it, onRefresh) }
        // Leaving the Column early skips the card only; the discard dialog after the Column is
        // still composed.
        val open = state.open ?: return@Column
        Surface(shape = RoundedCornerShape(20.dp), color = MaterialTheme.colorScheme.tertiaryContainer) {
            Column(Modifier.fillMaxWidth().padding(20.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Outlined.RadioButtonChecked, null, Modifier.size(16.dp)); Spacer(Modifier.width(4.dp))
                    Text("正在做", Modifier.weight(1f), style = MaterialTheme.typography.bodyMedium)
                    Box(contentAlignment = Alignment.TopStart) {
                        // The menu cannot open while a save is in progress, so edit and discard
                        // cannot overlap it.
                        IconButton(onClick = { menu = true }, enabled = !state.busy) {
                            Icon(Icons.Outlined.MoreVert, "更多操作")
                        }
                        DropdownMenu(expanded = menu, onDismissRequest = { menu = false }, modifier = Modifier.background(MaterialTheme.colorScheme.surface.copy(alpha = 1f))) {
                            TextButton(onClick = { menu = false; onEdit(open) }) {
                                Text("编辑", color = MaterialTheme.colorScheme.onSurface)
                            }
                            TextButton(onClick = { menu = false; discard = true }) {
                                Text("放弃", color = MaterialTheme.colorScheme.error)
                            }
                        }
                    }
                }
                Text(open.title, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                if (open.tags.isNotEmpty()) Text(open.tags.joinToString(" · ") { "#$it" }, style = MaterialTheme.typography.bodySmall)
                // A missing start gives 0. A start later than now is clamped to 0. A start
                // 3,725,000 ms before now gives 3725 seconds.
                val seconds = ((now - (open.start ?: now)) / 1000).coerceAtLeast(0)
                // 3725 seconds gives 01:02:05. Hours are not wrapped, so 100 hours shows as
                // 100:00:00. Locale.US keeps the digits ASCII.
                val elapsed = String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
                // Large font scales stack the timer above the button instead of side by side.
                if (LocalDensity.current.fontScale > 1.3f) Column(verticalArrangement = Arrangement.spacedBy(12.dp)) { Text(elapsed, style = MaterialTheme.typography.titleLarge); Button(onClick = onFinish, enabled = !state.busy) { Text(if (state.busy) "保存中" else "完成") } }
                else Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) { Text(elapsed, Modifier.weight(1f), style = MaterialTheme.typography.titleLarge); Button(onClick = onFinish, enabled = !state.busy) { Text(if (state.busy) "保存中" else "完成") } }
            }
        }
    }
    // onDiscard runs only from the confirm button. Dismissing the dialog just hides it.
    if (discard) AlertDialog(onDismissRequest = { discard = false }, confirmButton = { TextButton(onClick = { discard = false; onDiscard() }) { Text("放弃") } }, dismissButton = { TextButton(onClick = { discard = false }) { Text("继续") } }, title = { Text("放弃当前计时？") }, text = { Text("放弃后不会保存这次工作记录。") })
}

@Composable
fun MobileTimerStartSheet(
    store: MobileOpenRecordStore, initialContent: String = "", initialTags: List<String> = emptyList(),
    initialTodoId: Int? = null, onDismiss: () -> Unit,
) {
    val context = LocalContext.current
    var content by remember { mutableStateOf(initialContent) }
    rememberCoroutineScope()
    var selectedId by remember { mutableStateOf(initialTodoId) }
    var selectedTitle by remember { mutableStateOf(if (initialTodoId != null) "保留原关联待办" else "") }
    var selectedTags by remember { mutableStateOf<List<String>?>(null) }
    var selectedDay by remember { mutableStateOf<String?>(null) }
    var picking by remember { mutableStateOf(false) }
    var checking by remember { mutableStateOf(false) }
    var memberError by remember { mutableStateOf<String?>(null) }
    val storeState by store.state.collectAsState()
    // The account token is read once, when the sheet is first composed, and compared again at
    // start time.
    val ownerToken = remember { TokenManager(context).token }
    // Refreshes once when the sheet opens, so the running check and the busy flag reflect the
    // current store state.
    LaunchedEffect(Unit) { store.refresh() }
    if (picking) MobileRecordTodoPicker(selectedId, selectedDay ?: MobileWorkspaceRules.today(), { picking = false },
        { id: Int? -> selectedId = id; if (id == null) { selectedTitle = ""; selectedTags = null }; picking = false },
        { day: String -> selectedDay = day.ifEmpty { MobileWorkspaceRules.today() } },
        { todo: Todo? -> selectedTitle = todo?.title ?: ""; selectedTags = todo?.recordingTags })
    MobileTimerStartContent(content, { content = it }, if (selectedId != null) selectedTitle else null, {memberError=null; picking = true},
        { selectedId = null; selectedTags = null; selectedTitle = "" }, checking, storeState.busy, storeState.open != null, memberError ?: storeState.error, onDismiss) {
        // Only start when the signed-in account is still the one that opened the sheet.
        if (ownerToken == TokenManager(context).token) store.begin(content, selectedId, selectedId?.let { selectedDay ?: MobileWorkspaceRules.today() }, selectedTags ?: initialTags, onDismiss)
    }
}

/**
 * Start is enabled only when nothing is busy, no record is running and the text is not blank.
 * Outside taps are ignored while busy.
 */
@Composable
fun MobileTimerStartContent(
    content: String, onContent: (String) -> Unit, linkedTitle: String?, onPick: () -> Unit, onUnlink: () -> Unit,
    checking: Boolean, busy: Boolean, running: Boolean, error: String?, onDismiss: () -> Unit, onStart: () -> Unit,
) {
    AlertDialog(onDismissRequest = { if (!busy) onDismiss() }, confirmButton = { TextButton(onClick = onStart, enabled = !busy&&!running&&content.isNotBlank()) { Text(if (busy) "正在开始" else "开始") } },
        dismissButton = { TextButton(onClick = onDismiss, enabled = !busy) { Text("取消") } },
        title = { Text("开始计时") },
        text = { Column(Modifier.heightIn(max=420.dp).verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            OutlinedTextField(content, onContent, enabled=!busy, label = { Text("正在做") }, minLines = 2)
            TextButton(onClick = onPick, enabled = !checking && !busy) { Text(if (linkedTitle != null) "关联待办：$linkedTitle" else "关联待办") }
            if (linkedTitle != null) TextButton(onClick = onUnlink, enabled = !busy) { Text("不关联待办") }
            if (running) Text("还有一件事正在计时，请先返回结束或放弃当前计时。")
            error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        } })
}

/**
 * Edit dialog for the running record's text and start time, entered as yyyy-MM-dd HH:mm text.
 */
@Composable
fun MobileTimerEditContent(
    value: MobileOpenRecord, busy: Boolean, error: String?, onDismiss: () -> Unit, onSave: (String, Long) -> Unit,
) {
    // With lenient parsing off, out-of-range fields such as month 13 throw instead of rolling
    // over, and runCatching turns that into null.
    val format = remember { SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).apply { isLenient = false } }
    // Keyed on fingerprint, so the fields reset when a different record snapshot is passed in.
    var content by remember(value.fingerprint) { mutableStateOf(value.editingContent) }
    // A record with no start shows the current time as its starting text.
    val original = remember(value.fingerprint) { format.format(Date(value.start ?: System.currentTimeMillis())) }
    var time by remember(value.fingerprint) { mutableStateOf(original) }
    var validation by remember { mutableStateOf<String?>(null) }
    // If the time text is unchanged and a start exists, the exact start is kept: a start at
    // 09:00:37 shows as 09:00 but saves as 09:00:37. Otherwise the text is parsed to epoch millis,
    // and a parse failure shows the format message instead of saving.
    AlertDialog(onDismissRequest = { if (!busy) onDismiss() }, confirmButton = { TextButton(onClick = {
            // An untouched time keeps the exact original start instead of the minute-rounded text.
            val start = (if (time == original) value.start else null) ?: runCatching { format.parse(time)?.time }.getOrNull()
            if (start == null) validation = "开始时间格式应为 yyyy-MM-dd HH:mm" else { validation = null; onSave(content, start) }
        }, enabled = !busy && content.isNotBlank()) { Text(if (busy) "保存中" else "保存") } },
        dismissButton = { TextButton(onClick = onDismiss, enabled = !busy) { Text("取消") } }, title = { Text("编辑计时") }, text = { Column(Modifier.heightIn(max=420.dp).verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            OutlinedTextField(content, { content = it }, enabled = !busy, label = { Text("工作内容") }, minLines = 2)
            OutlinedTextField(time, { time = it }, enabled = !busy, label = { Text("开始时间，如 2026-07-08 09:00") })
            if (value.todoId != null) Text("保留与原待办的关联", style = MaterialTheme.typography.bodySmall)
            (validation ?: error)?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        } })
}
