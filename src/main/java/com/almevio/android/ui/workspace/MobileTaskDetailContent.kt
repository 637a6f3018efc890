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
        modifier = Modifier.fillMaxSize().imePadding(),
        topBar = {
            MiniPageBar("待办详情", { back(onBack) }, !busy) {
                MobileTaskDetailMenuActions(menuOpen, colors, row, onEdit, busy, onOrder, onMoveToday, onInbox, onPin)
            }
        },
        contentWindowInsets = WindowInsets(0),
        content = { padding ->
            LazyColumn(
                Modifier.fillMaxSize().padding(padding).testTag("task-detail-list"),
                contentPadding = PaddingValues(bottom = miniDp(60))
            ) {
                // Order matters when there is no row: an error beats loading, and loading beats
                // the empty text. Once a row exists, these flags no longer affect the list.
                when {
                    row == null && state.error != null -> item { MobileErrorCard(state.error!!, onRetry) }
                    row == null && state.loading -> item { Text("正在读取…", Modifier.padding(miniDp(36))) }
                    row == null -> item { Text("这个待办已不存在", Modifier.padding(miniDp(36))) }
                    else -> {
                        // The coloured header card (title, note, field chips), then the body.
                        item { MobileTaskDetailSurfaceItem(colors, titleState, row, noteState, busy, titleFocused, onSaveText, noteFocused, focus, onField)(this) }
                        item {
                            with(
                                MobileTaskDetailItemContent(
                                    state, recordError, recordsBusy, recordsLoaded, colors, records, recordsMore, onMoreRecords, timerBanner, busy, onDelete,
                                    onRetry, row, focus, onStatus, onField, onChildOrder, onToggle, onChild, onDeleteChild, onFocus, adding, newSub, onAddSub,
                                    onNewSub, onTop, onRecord, onSupplement, timerHere, onStart, timerBusy, timerRunning,
                                ),
                            ) { Content() }
                        }
                    }
                }
            }
        }
    )
}

/**
 * A translucent white pill for top-bar actions; the icon is optional and sits before the label.
 */
@Composable internal fun HeaderChip(text: String, icon: ImageVector? = null, onClick: () -> Unit) { Surface(onClick = onClick, shape = RoundedCornerShape(miniDp(18)), color = Color.White.copy(.18f), contentColor = Color.White) { Row(Modifier.padding(horizontal = miniDp(18), vertical = miniDp(10)), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(miniDp(8))) { if (icon != null) Icon(icon, null, Modifier.size(miniDp(28))); Text(text, fontSize = miniSp(23)) } } }

/**
 * Looks up a known color key and returns its label. A null or unlisted key returns "默认", and the
 * map is rebuilt on every call.
 */
fun noteColorName(color: String?): String = mapOf("yellow" to "黄色", "green" to "绿色", "red" to "红色", "blue" to "蓝色", "white" to "白色", "purple" to "紫色", "orange" to "橙色", "pink" to "粉色")[color] ?: "默认"
