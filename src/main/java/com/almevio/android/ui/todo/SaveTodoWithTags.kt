package com.almevio.android.ui.todo

import androidx.compose.runtime.MutableState
import com.almevio.android.data.model.Todo
import com.almevio.android.data.model.UpdateTodoRequest
import com.almevio.android.ui.workspace.MobileTaskTagIO
import java.util.concurrent.CancellationException

/**
 * Ensures the request's tags through [io] before saving, and clears the preparing flag when done.
 */
internal suspend fun saveTodoWithTags(
    io: MobileTaskTagIO,
    request: UpdateTodoRequest,
    todo: Todo,
    onSave: (Int, UpdateTodoRequest) -> Unit,
    validationError: MutableState<String?>,
    preparingTags: MutableState<Boolean>,
) {
    try {
        // A request without tags still goes through ensure, with an empty list.
        io.ensure(request.tags ?: emptyList())
        todo.id?.let { onSave(it, request) }
    } catch (error: CancellationException) {
        // Cancellation is rethrown so the coroutine stops as cancelled instead of showing an
        // error; the finally block still runs.
        throw error
    } catch (error: Exception) {
        validationError.value = "标签未能保存，草稿已保留。${error.message.orEmpty()}"
    } finally {
        // This runs on success, failure and cancellation, so the preparing state cannot stay
        // stuck.
        preparingTags.value = false
    }
}
