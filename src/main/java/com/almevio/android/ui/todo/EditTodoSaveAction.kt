package com.almevio.android.ui.todo

import androidx.compose.runtime.MutableState
import com.almevio.android.data.model.Todo
import com.almevio.android.data.model.UpdateTodoRequest
import com.almevio.android.ui.workspace.MobileScheduleDraft
import com.almevio.android.ui.workspace.MobileTaskTagIO
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The locked value is fixed when the handler is constructed, so a new instance is needed whenever
 * the lock state changes.
 */
internal class EditTodoSaveAction(
    private val locked: Boolean,
    private val submitScope: CoroutineScope,
    private val todo: Todo,
    private val isInboxTask: Boolean,
    private val defaultDate: String,
    private val isRecurring: MutableState<Boolean>,
    private val repeatType: MutableState<String>,
    private val repeatDays: MutableState<List<Int>>,
    private val taskDate: MutableState<String>,
    private val repeatEndDate: MutableState<String>,
    private val estimateText: MutableState<String>,
    private val estimatedTime: MutableState<Double?>,
    private val schedule: MutableState<MobileScheduleDraft>,
    private val status: MutableState<String>,
    private val title: MutableState<String>,
    private val description: MutableState<String>,
    private val manualTags: MutableState<List<String>?>,
    private val tag: MutableState<String>,
    private val noteColor: MutableState<String?>,
    private val priority: MutableState<Int>,
    private val isImportant: MutableState<Boolean>,
    private val progress: MutableState<Float>,
    private val validationError: MutableState<String?>,
    private val preparingTags: MutableState<Boolean>,
    private val tagIO: MobileTaskTagIO,
    private val onSave: (Int, UpdateTodoRequest) -> Unit,
) : () -> Unit {
    override fun invoke() {
        // While locked, the click is ignored, so no second save can start.
        if (locked) return
        try {
            val request = buildTodoRequest(
                todo = todo,
                isInboxTodo = isInboxTask,
                todayDateString = defaultDate,
                isRecurring = isRecurring.value,
                repeatType = repeatType.value,
                repeatDays = repeatDays.value,
                taskDate = taskDate.value,
                repeatEndDate = repeatEndDate.value,
                estimateText = estimateText.value,
                estimatedTime = estimatedTime.value,
                schedule = schedule.value,
                status = status.value,
                title = title.value,
                description = description.value,
                manualTags = manualTags.value,
                tag = tag.value,
                noteColor = noteColor.value,
                priority = priority.value,
                isImportant = isImportant.value,
                progress = progress.value,
            )
            // An earlier error is cleared only after the request builds without throwing.
            validationError.value = null
            // A non-null manualTags means the tags were edited, so they must be ensured before the
            // save.
            if (manualTags.value != null) {
                // The flag is set before launch, so the UI shows the preparing state before the
                // coroutine starts; saveTodoWithTags clears it.
                preparingTags.value = true
                submitScope.launch {
                    saveTodoWithTags(tagIO, request, todo, onSave, validationError, preparingTags)
                }
            } else {
                todo.id?.let { onSave(it, request) }
            }
        } catch (error: Exception) {
            // An exception without a message shows a fixed invalid-date-or-time text.
            validationError.value = error.message ?: "日期或时间无效"
        }
    }
}
