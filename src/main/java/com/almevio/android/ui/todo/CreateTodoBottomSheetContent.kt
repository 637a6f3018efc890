package com.almevio.android.ui.todo

import android.content.Context
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.LocalContext
import com.almevio.android.data.model.CreateTodoRequest
import com.almevio.android.utils.TokenManager
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import com.almevio.android.ui.theme.primary

/**
 * The new-todo sheet around CreateTodoBottomSheetContent: it owns the form state and shows the
 * request's progress and error. The todo list calls it with (onCreate, isLoading, errorMessage,
 * dateLabel), the calendar with (onSubmit, running, error, selectedDate).
 */
@Composable
fun CreateTodoBottomSheet(
    onDismiss: () -> Unit,
    onCreate: ((CreateTodoRequest) -> Unit)? = null,
    isLoading: Boolean = false,
    errorMessage: String? = null,
    dateLabel: String? = null,
    onSubmit: ((CreateTodoRequest) -> Unit)? = null,
    running: Boolean = isLoading,
    error: String? = errorMessage,
    selectedDate: String? = dateLabel,
) {
    val context = LocalContext.current
    // Remembered without keys, so today's date is computed once in the device's default time zone
    // and stays fixed while the sheet is in composition. Locale.US keeps the digits ASCII, so the
    // value can be compared with taskDate strings.
    val todayDate = remember { SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date()) }
    val title = remember { mutableStateOf("") }
    val description = remember { mutableStateOf("") }
    // The initial value is read only on first composition. A later change to selectedDate does not
    // reset a date the user has already picked.
    val taskDate = remember { mutableStateOf(selectedDate.orEmpty()) }
    val tag = remember { mutableStateOf("") }
    val priority = remember { mutableStateOf<Int?>(null) }
    val isImportant = remember { mutableStateOf<Boolean?>(null) }
    val titleFocusRequester = remember { FocusRequester() }
    // The user's tag-to-colour map is read once when the sheet opens. If getUser returns null or
    // has no tagColors, the map is empty and every tag falls back to primary.
    val userTagColors = remember { mutableStateOf(TokenManager(context).getUser()?.tagColors.orEmpty()) }
    val expandedSection = remember { mutableStateOf<String?>(null) }
    val showTagDialog = remember { mutableStateOf(false) }
    // Taps made while running is true are dropped, which blocks a second submission of the same
    // form. onSubmit wins when both callbacks are given, and if neither is given, saving does
    // nothing.
    val submit: (CreateTodoRequest) -> Unit = { if (!running) (onSubmit ?: onCreate)?.invoke(it) }

    ModalBottomSheet(onDismissRequest = onDismiss, sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)) {
        // The progress text and the error sit above the form inside the sheet, so the form stays
        // editable while a request runs or after it fails.
        if (running) Text("保存中…", modifier = Modifier.padding(16.dp))
        error?.let { Text(it, color = MaterialTheme.colorScheme.error, modifier = Modifier.padding(16.dp)) }
        CreateTodoBottomSheetContent(
            rememberScrollState(), onDismiss, submit, title, description, taskDate, tag, priority, isImportant,
            titleFocusRequester, userTagColors, expandedSection, showTagDialog, todayDate, context
        )
    }
    // The dialog sits outside the sheet's content lambda. The draft is remembered inside this if,
    // so closing the dialog discards it and the next opening starts again from the current tag.
    if (showTagDialog.value) {
        val draft = remember { mutableStateOf(tag.value) }
        // Each keystroke is trimmed and loses a leading "#", so typing "#work" stores "work". Only
        // the confirm button copies the draft into tag; cancelling or dismissing leaves tag
        // unchanged.
        AlertDialog(
            onDismissRequest = { showTagDialog.value = false },
            title = { Text("标签") },
            text = { OutlinedTextField(draft.value, { draft.value = it.trim().removePrefix("#") }, singleLine = true, placeholder = { Text("标签名") }) },
            confirmButton = { TextButton(onClick = { tag.value = draft.value; showTagDialog.value = false }) { Text("确定") } },
            dismissButton = { TextButton(onClick = { showTagDialog.value = false }) { Text("取消") } }
        )
    }
}

/**
 * Stateless body of the sheet. Every value it edits is hoisted into the caller, so the tag dialog
 * and the save path see the same state objects.
 */
@Composable
internal fun CreateTodoBottomSheetContent(
    scrollState: ScrollState,
    onDismiss: () -> Unit,
    onConfirm: (CreateTodoRequest) -> Unit,
    title: MutableState<String>,
    description: MutableState<String>,
    taskDate: MutableState<String>,
    tag: MutableState<String>,
    priority: MutableState<Int?>,
    isImportant: MutableState<Boolean?>,
    titleFocusRequester: FocusRequester,
    userTagColors: MutableState<Map<String, String>>,
    expandedSection: MutableState<String?>,
    showTagDialog: MutableState<Boolean>,
    todayDate: String,
    context: Context,
) {
    // The handle and the button row stay fixed at the top, and only the inner column below them
    // scrolls.
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // 拖拽把手
        Box(
            modifier = Modifier.fillMaxWidth().padding(top = 10.dp, bottom = 4.dp),
            contentAlignment = Alignment.Center
        ) {
            Box(
                modifier = Modifier.size(width = 36.dp, height = 4.dp).background(Color(0xFFD1D5DB), RoundedCornerShape(2.dp))
            )
        }
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 2.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            TextButton(onClick = onDismiss) { Text("取消", color = MaterialTheme.colorScheme.onSurfaceVariant) }
            Text("新建待办", color = MaterialTheme.colorScheme.onSurface, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)

            // The lambda is rebuilt only when the callback or a state object changes. Because it
            // holds the MutableState objects rather than their values, a click sends whatever the
            // fields contain at that moment.
            val onConfirmClick = remember(onConfirm, title, description, taskDate, tag, priority, isImportant) {
                {
                    ConfirmCreateTodo(onConfirm, title, description, taskDate, tag, priority, isImportant)
                }
            }
            // The button stays disabled while the title is empty or only whitespace. The title
            // itself is still sent exactly as typed, spaces included.
            TextButton(
                onClick = onConfirmClick,
                enabled = title.value.isNotBlank()
            ) {
                Text(
                    "保存",
                    color = if (title.value.isNotBlank()) primary else MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.38f),
                    fontSize = 14.sp, fontWeight = FontWeight.SemiBold
                )
            }
        }
        Column(
            modifier = Modifier.fillMaxSize().verticalScroll(scrollState).padding(bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Spacer(modifier = Modifier.height(2.dp))

            EditFormCard(modifier = Modifier.padding(horizontal = 12.dp)) {
                CreateFormCardContent(
                    titleFocusRequester = titleFocusRequester,
                    titleState = title,
                    descriptionState = description
                )
            }
            Column(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 4.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // The colour is looked up by exact tag name. A missing entry, a blank string, or
                // one that parseColor rejects (for example "#12", which throws
                // IllegalArgumentException) all fall back to primary.
                val tagColor = if (tag.value.isNotEmpty()) {
                    userTagColors.value[tag.value]?.let { colorStr ->
                        if (colorStr.isNotBlank()) {
                            try { Color(android.graphics.Color.parseColor(colorStr)) } catch (e: Exception) { primary }
                        } else primary
                    } ?: primary
                } else primary

                // Only four combinations get a label. For example, isImportant true with priority
                // 1 gives "重要紧急" in red. Any other pair, including the initial null/null, leaves
                // the chip on its default "⚑ 优先级" label.
                val priorityInfo = when {
                    isImportant.value == true && priority.value == 1 -> "重要紧急" to Color(0xFFEF4444)
                    isImportant.value == true && priority.value == 3 -> "重要不紧急" to Color(0xFFF97316)
                    isImportant.value == false && priority.value == 1 -> "紧急不重要" to Color(0xFF3B82F6)
                    isImportant.value == false && priority.value == 2 -> "不重要不紧急" to Color(0xFF9CA3AF)
                    else -> null
                }

                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    EditActionChip(
                        label = if (tag.value.isEmpty()) "# 标签" else "#${tag.value}",
                        selected = tag.value.isNotEmpty(),
                        brandColor = tagColor,
                        expanded = showTagDialog.value,
                        onClick = remember(showTagDialog) { openTagDialog(showTagDialog) },
                        modifier = Modifier.weight(1f)
                    )
                    // The label assumes taskDate uses todayDate's yyyy-MM-dd form. substring(5)
                    // drops the year and its dash, leaving MM-dd, and a date equal to todayDate
                    // shows as "今天" instead.
                    EditActionChip(
                        label = if (taskDate.value.isEmpty()) "📅 日期"
                            else if (taskDate.value == todayDate) "📅 今天"
                            else "📅 ${taskDate.value.substring(5)}",
                        selected = taskDate.value.isNotEmpty(),
                        brandColor = primary,
                        expanded = expandedSection.value == "date",
                        onClick = remember(expandedSection) { toggleDateSection(expandedSection) },
                        modifier = Modifier.weight(1f)
                    )
                }
                // Both the date chip and this chip read one expandedSection string, so opening one
                // section replaces the other.
                EditActionChip(
                    label = priorityInfo?.first ?: "⚑ 优先级",
                    selected = priorityInfo != null,
                    brandColor = priorityInfo?.second ?: primary,
                    expanded = expandedSection.value == "priority",
                    onClick = remember(expandedSection) { togglePrioritySection(expandedSection) },
                    modifier = Modifier.fillMaxWidth()
                )
            }
            // The panel is shown only while expandedSection equals "date". It also receives
            // expandedSectionState, so it can change which section is open.
            AnimatedVisibility(visible = expandedSection.value == "date") {
                DateChoiceRowAnimatedContent(
                    todayDate = todayDate,
                    taskDateState = taskDate,
                    expandedSectionState = expandedSection,
                    context = context
                )
            }
            AnimatedVisibility(visible = expandedSection.value == "priority") {
                PriorityChipsAnimatedContent(
                    priorityState = priority,
                    isImportantState = isImportant
                )
            }
        }
    }
}

/**
 * The form state is copied into a request at click time. Blank description, date and tag become
 * null rather than empty strings. The title is passed unchanged, and priority and isImportant stay
 * null if the user never chose them.
 */
private fun ConfirmCreateTodo(
    onConfirm: (CreateTodoRequest) -> Unit,
    title: MutableState<String>,
    description: MutableState<String>,
    taskDate: MutableState<String>,
    tag: MutableState<String>,
    priority: MutableState<Int?>,
    isImportant: MutableState<Boolean?>
) {
    onConfirm(
        CreateTodoRequest(
            title = title.value,
            description = description.value.takeIf { it.isNotBlank() },
            taskDate = taskDate.value.takeIf { it.isNotBlank() },
            tag = tag.value.takeIf { it.isNotBlank() },
            priority = priority.value,
            isImportant = isImportant.value
        )
    )
}
