/*
 * The edit sheet of a todo: title and description, status, tags, date, priority quadrant, note
 * colour, progress, planned time and repeat, then save (UpdateTodoRequest) or delete. The todo list
 * calls it with (onSave(id, request), onDelete(id), isLoading, errorMessage, dateLabel); the task
 * detail with (onSave(request, replaceSchedule), onDelete(), isSaving, saveError, taskDate).
 */
package com.almevio.android.ui.todo

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.almevio.android.data.model.Todo
import com.almevio.android.data.model.UpdateTodoRequest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@Composable
fun EditTodoSheet(
    todo: Todo,
    onDismiss: () -> Unit,
    onSave: (Int, UpdateTodoRequest) -> Unit,
    onDelete: (Int) -> Unit,
    isLoading: Boolean,
    errorMessage: String?,
    dateLabel: String?,
) {
    EditTodoSheetForm(todo, onDismiss, { request -> todo.id?.let { onSave(it, request) } }, DeleteTodoAction(todo, onDelete), isLoading, errorMessage, dateLabel)
}

@Composable
fun EditTodoSheet(
    todo: Todo,
    onDismiss: () -> Unit,
    onSave: (UpdateTodoRequest, Boolean) -> Unit,
    onDelete: () -> Unit,
    isSaving: Boolean,
    saveError: String?,
    taskDate: String?,
) {
    // The task-detail form reads the schedule flag back from the request itself and passes it as
    // the second argument.
    EditTodoSheetForm(todo, onDismiss, { request -> onSave(request, request.replaceSchedule) }, onDelete, isSaving, saveError, taskDate)
}

@Composable
private fun EditTodoSheetForm(
    todo: Todo,
    onDismiss: () -> Unit,
    save: (UpdateTodoRequest) -> Unit,
    delete: () -> Unit,
    saving: Boolean,
    error: String?,
    dayLabel: String?,
) {
    val context = LocalContext.current
    // Today's day string, fixed at first composition and handed to the date row.
    val todayDate = remember { SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date()) }
    val title = remember { mutableStateOf(todo.title) }
    val description = remember { mutableStateOf(todo.description.orEmpty()) }
    val status = remember { mutableStateOf(todo.safeStatus.value) }
    // Seeds the tag field from the tag list joined by spaces. When the list is null it falls back
    // to the single tag, or to empty.
    val tags = remember { mutableStateOf(todo.tags?.joinToString(" ") ?: todo.tag.orEmpty()) }
    val taskDate = remember { mutableStateOf(todo.taskDate ?: dayLabel.orEmpty()) }
    // The name of the expanded section, shared only with the date row.
    val expandedSection = remember { mutableStateOf<String?>(null) }
    val priority = remember { mutableStateOf(todo.priority) }
    val isImportant = remember { mutableStateOf(todo.isImportant) }
    val noteColor = remember { mutableStateOf(todo.noteColor) }
    // Progress is kept as a Float for the slider, and a null progress starts at 0.
    val progress = remember { mutableStateOf((todo.progress ?: 0).toFloat()) }
    val plannedStart = remember { mutableStateOf(todo.plannedStartTime.orEmpty()) }
    val plannedEnd = remember { mutableStateOf(todo.plannedEndTime.orEmpty()) }
    // A null recurring flag counts as not recurring.
    val isRecurring = remember { mutableStateOf(todo.isRecurring == true) }
    val repeatType = remember { mutableStateOf(todo.repeatType.orEmpty()) }
    val repeatDays = remember { mutableStateOf(todo.repeatDays.orEmpty()) }
    val repeatEndDate = remember { mutableStateOf(todo.repeatEndDate.orEmpty()) }

    // skipPartiallyExpanded opens the sheet at full height instead of stopping half-way.
    ModalBottomSheet(onDismissRequest = onDismiss, sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)) {
        Row(Modifier.fillMaxWidth().padding(horizontal = 4.dp), verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClick = onDismiss, content = `ComposableSingletons$EditTodoSheetKt`.cancelLabel)
            Text("编辑待办", fontSize = 16.sp, modifier = Modifier.weight(1f))
            // Enabled only when the title is non-blank and no save is running. Tags are split on
            // spaces, ASCII commas and full-width commas; each is trimmed and stripped of a
            // leading '#', and empty ones are dropped. For example, "#work, home，x" gives work,
            // home and x. The first tag also fills the single tag, which is null when there are
            // none. Blank optional strings go out as null, while the description and repeat days
            // are sent as they stand. Progress is truncated, so 42.7 becomes 42.
            TextButton(enabled = title.value.isNotBlank() && !saving, onClick = {
                val tagList = tags.value.split(' ', ',', '，').map { it.trim().removePrefix("#") }.filter { it.isNotEmpty() }
                save(
                    UpdateTodoRequest(
                        title = title.value.trim(),
                        description = description.value,
                        status = status.value,
                        tags = tagList,
                        tag = tagList.firstOrNull(),
                        taskDate = taskDate.value.ifEmpty { null },
                        priority = priority.value,
                        isImportant = isImportant.value,
                        noteColor = noteColor.value,
                        progress = progress.value.toInt(),
                        plannedStartTime = plannedStart.value.ifEmpty { null },
                        plannedEndTime = plannedEnd.value.ifEmpty { null },
                        isRecurring = isRecurring.value,
                        repeatType = repeatType.value.ifEmpty { null },
                        repeatDays = repeatDays.value,
                        repeatEndDate = repeatEndDate.value.ifEmpty { null },
                    )
                )
            }) { Text(if (saving) "保存中…" else "保存") }
        }
        // Only the form body scrolls, so the title row with its save button stays in view above
        // it.
        Column(
            Modifier.verticalScroll(rememberScrollState()).padding(horizontal = 12.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // A save error passed in by the caller is shown at the top of the form.
            error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            EditFormCard { TitleDescriptionFields(title, description) }
            EditFormCard { with(StatusField(status)) { invoke() } }
            // Raw tag text. It is parsed only when save is pressed.
            OutlinedTextField(tags.value, { tags.value = it }, label = { Text("标签（空格分隔）") }, singleLine = true, modifier = Modifier.fillMaxWidth())
            EditFormCard { EditFormRow(todayDate, taskDate, expandedSection, context) }
            EditFormCard { PriorityChipsContent(priority, isImportant) }
            EditFormCard { NoteColorContent(noteColor) }
            EditFormCard {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The label truncates the same way as the saved value, so the percent shown
                    // matches the one sent.
                    Text("进度 ${progress.value.toInt()}%", modifier = Modifier.weight(1f))
                    EditTodoProgressSlider(progress)
                }
            }
            EditFormCard { PlannedTimeContent(plannedStart, context, plannedEnd) }
            EditFormCard { EditFormCardContent(repeatEndDate, isRecurring, repeatType, repeatDays, context) }
            // Delete runs the caller's action directly on tap.
            TextButton(onClick = delete, modifier = Modifier.fillMaxWidth(), content = `ComposableSingletons$EditTodoSheetKt`.deleteTodoLabel)
        }
    }
}
