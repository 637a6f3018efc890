/*
 * Builds a CreateTodoRequest from the dialog's form state and passes it to onConfirm when invoked.
 * Each field is read from its MutableState at call time, so the request reflects the latest input,
 * and the status, sessionsNeeded and scheduled date are fixed here.
 */
package com.almevio.android.ui.todo

import androidx.compose.runtime.MutableState

import com.almevio.android.data.model.CreateTodoRequest

internal class CreateTodoConfirmAction(
    private val onConfirm: (CreateTodoRequest) -> Unit,
    private val title: MutableState<String>,
    private val description: MutableState<String>,
    private val tag: MutableState<String>,
    private val estimatedTime: MutableState<String>,
    private val priority: MutableState<Int>,
    private val isImportant: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // A blank title aborts silently, and onConfirm is not called.
        if (title.value.isBlank()) return
        val title = title.value
        // Blank optional text becomes null rather than an empty string.
        val description = description.value.ifBlank { null }
        val tag = tag.value.ifBlank { null }
        // Unparseable input such as "1.5h" gives null, while "1.5" gives 1.5.
        val estimatedTime = estimatedTime.value.toDoubleOrNull()
        val priority = priority.value
        val isImportant = isImportant.value
        val scheduledDate = formatToday()
        onConfirm(
            CreateTodoRequest(
                title = title,
                status = "pending",
                sessionsNeeded = 0,
                priority = priority,
                description = description,
                scheduledDate = scheduledDate,
                tag = tag,
                estimatedTime = estimatedTime,
                isImportant = isImportant
            )
        )
    }
}
