package com.almevio.android.ui.workspace

import android.app.Application
import com.almevio.android.utils.NotificationReminderManager
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun MobileWorkspaceViewModel.deleteTodo(token: String, id: Int, onSuccess: () -> Unit) {
    // Set once the write gate has been released on the success path, so finally doesn't release it twice.
    var released = false
    try {
        val response = withContext(Dispatchers.IO) { service.deleteTodo(id) }
        // A failed HTTP status or a body without success == true throws here and reaches the
        // generic catch, which shows the retry error.
        check(response.isSuccessful && response.body()?.success == true)
        if (token != tokens.token) return
        runCatching { NotificationReminderManager.cancelTodoReminder(getApplication<Application>(), tokens.user?.id, id) }
        createSession = null
        taskGate.endWrite()
        released = true
        onSuccess()
        MobileTodoEvents.changed()
        refreshTasks(upcoming, taskDay)
    } catch (error: CancellationException) {
        // Cancellation is rethrown instead of being reported as an error; finally still ends the
        // gate.
        throw error
    } catch (error: Exception) {
        if (token == tokens.token) _tasks.value = _tasks.value.copy(error = "删除没有成功，请重试。")
    } finally {
        if (!released) taskGate.endWrite()
        if (token == tokens.token) _tasks.value = _tasks.value.copy(busy = _tasks.value.busy - id)
    }
}
