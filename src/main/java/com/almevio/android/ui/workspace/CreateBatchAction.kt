package com.almevio.android.ui.workspace

import com.almevio.android.data.model.CreateTodoRequest
import com.almevio.android.ui.notifications.MobileNoticeRequests

import java.util.concurrent.CancellationException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private class CreateBatchAction(
    private val token: String,
    private val requests: List<CreateTodoRequest>,
    private val model: MobileWorkspaceViewModel,
    private val onDone: (Int, Boolean) -> Unit,
) {
    suspend operator fun invoke() {
        // finished stays true only if no request threw.
        var created = 0
        var finished = true
        try {
            val service = MobileNoticeRequests.api(token)
            for (request in requests) {
                // Stop once the signed-in session has changed.
                if (token != model.tokens.token) break
                try {
                    // Saves go in list order on the IO dispatcher.
                    withContext(Dispatchers.IO) { BatchCreateAction(service, request, token, model)() }
                    created += 1
                } catch (e: CancellationException) {
                    // Rethrown so cancellation stops the batch; the finally block still runs.
                    throw e
                } catch (_: Exception) {
                    // The first failure ends the batch, so later requests are never sent.
                    finished = false
                    break
                }
            }
        } finally {
            // Runs even on cancellation or a failed service build, so the gate and creating flag
            // always reset.
            model.taskGate.endWrite()
            model.creating = false
            // A stale batch never touches a newer session's state.
            if (token == model.tokens.token) {
                model._tasks.value = model._tasks.value.copy(creating = false)
                // Example: two of three saved, then a failure, gives a change event, a reload and
                // onDone(2, false).
                if (created > 0) {
                    MobileTodoEvents.changed()
                    model.refreshTasks(model.upcoming, model.taskDay)
                }
                onDone(created, finished)
            }
        }
    }
}
