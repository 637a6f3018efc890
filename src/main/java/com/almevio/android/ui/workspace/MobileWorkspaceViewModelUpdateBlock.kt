/*
 * Saves one task edit to the server and applies the result to the view model. It may re-anchor a
 * recurrence edit or stop a recurring series, then builds a JSON patch and sends it on the IO
 * dispatcher. The model's task gate is released exactly once on every path, and the row's id
 * leaves the busy set. Results are dropped if the session token changed meanwhile.
 */
package com.almevio.android.ui.workspace

import com.google.gson.JsonNull
import com.almevio.android.data.model.UpdateTodoRequest
import com.almevio.android.ui.notifications.MobileNoticeRequests
import com.almevio.android.utils.NotificationReminderManager
import java.util.TimeZone
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private class MobileWorkspaceViewModelUpdateBlock(
    private val token: String,
    private val request: UpdateTodoRequest,
    private val model: MobileWorkspaceViewModel,
    private val row: MobileTaskRow,
    private val id: Int,
    private val partialEdit: Boolean,
    private val explicitNulls: Set<String>,
    private val patch: UpdateTodoRequest,
    private val completionSound: Boolean,
    private val onSuccess: () -> Unit,
) {
    suspend operator fun invoke() {
        // Set once the write gate has been released, so the finally block does not release it again.
        var gateReleased = false
        try {
            val api = MobileNoticeRequests.api(token)
            // The re-anchor uses the task currently loaded in the model. If that row is missing,
            // the thrown error ends up in the catch block as the visible task error.
            var writeRequest = request.takeIf { it.preserveRecurrenceAnchor }?.let { safeRequest ->
                val serverRow = model._tasks.value.all.firstOrNull { it.id == id }
                    ?: error("重复规则尚未加载，请刷新")
                MobileTodoEditorRules.reanchor(safeRequest, serverRow)
            } ?: request
            // Only switching a recurring task to non-recurring stops the series, using the row's
            // day or today when the day is blank.
            if (row.todo.isRecurring == true && request.isRecurring == false) {
                MobileTodoRemote(api).stop(id, row.day.ifBlank { MobileWorkspaceRules.today() })
                // The series is already stopped, so the recurrence fields are left out of the update.
                writeRequest = writeRequest.copy(
                    isRecurring = null,
                    recurrenceRule = null,
                    recurrenceInterval = null,
                    recurrenceEndDate = null,
                )
            }
            val body = MobileTaskPatch.fields(row, writeRequest, partialEdit).apply {
                // Names in explicitNulls are added as JSON null, replacing any value built for
                // them, so the server clears those fields.
                explicitNulls.forEach { add(it, JsonNull.INSTANCE) }
                if (MobileTodoTimelineSyncRules.shouldAttachTimezone(patch.status)) {
                    addProperty("clientTimezone", TimeZone.getDefault().id)
                }
            }
            var syncEvent: TimelineSyncEvent? = null
            val fresh = withContext(Dispatchers.IO) {
                val updated = api.update(id, body).also { service ->
                    syncEvent = MobileTodoTimelineSyncPlanner().afterTodoUpdate(
                        row.todo,
                        patch.status,
                        service.todo,
                    ).event
                }.normalizedByReferenceDate()
                listOf(updated)
            }
            // A changed token means the session switched during the request. Nothing is applied,
            // and finally still releases the gate.
            if (token != model.tokens.token) return
            model.applyWrites(fresh)
            if (patch.status == "completed" || patch.status == "cancelled" || patch.clearRemindAt || explicitNulls.contains("remindAt")) {
                // Reminder cancellation failures are swallowed, so they cannot turn a saved update
                // into an error.
                runCatching {
                    NotificationReminderManager.cancelTodoReminder(
                        model.getApplication(),
                        model.tokens.user?.id,
                        id,
                    )
                }
            }
            if (completionSound && MobileSoundPreferences.completed(row.todo.safeStatus.value, patch.status, true)) {
                MobileSoundFeedback.todoCompleted(model.getApplication())
            }
            syncEvent?.let(MobileTodoTimelineSyncBus::emit)
            // Released before onSuccess and the refresh; the flag stops finally from releasing it
            // twice.
            model.taskGate.endWrite()
            gateReleased = true
            onSuccess()
            MobileTodoEvents.changed()
            model.refreshTasks(model.upcoming, model.taskDay)
        } catch (cause: CancellationException) {
            // Rethrowing keeps coroutine cancellation working; finally still releases the gate.
            throw cause
        } catch (error: Exception) {
            if (token == model.tokens.token) {
                model.taskGate.endWrite()
                gateReleased = true
                model._tasks.value = model._tasks.value.copy(
                    error = error.message ?: "保存结果未确认，请刷新核对",
                )
                model.refreshTasks(model.upcoming, model.taskDay, true)
            }
        } finally {
            if (!gateReleased) {
                model.taskGate.endWrite()
            }
            if (token == model.tokens.token) {
                // Runs on every outcome for the current session, ending the row's busy state.
                model._tasks.value = model._tasks.value.copy(busy = model._tasks.value.busy - id)
            }
        }
    }
}
