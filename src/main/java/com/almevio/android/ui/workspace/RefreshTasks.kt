package com.almevio.android.ui.workspace

import android.app.Application
import androidx.lifecycle.viewModelScope
import com.almevio.android.ui.notifications.MobileNoticeRequests
import com.almevio.android.utils.NotificationReminderManager
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal fun MobileWorkspaceViewModel.refreshTasks(
    token: String,
    day: String? = null,
    ticket: Int,
    includeUpcoming: Boolean = false,
    keepWriteError: Boolean = false
) {
    viewModelScope.launch {
        try {
            val service = MobileNoticeRequests.api(token)
            val targetDay = day ?: MobileWorkspaceRules.today()
            val (allTasksResult, dayTasksResult) = withContext(Dispatchers.IO) {
                loadRefreshTasksResult(model = this@refreshTasks, service = service, day = targetDay)
            }
            ensureActive()
            // Drop responses that belong to another session or an outdated request.
            if (token != tokens.token) return@launch
            // The data is discarded, but includeUpcoming is still cleared.
            if (!taskGate.accepts(ticket)) {
                _tasks.value = _tasks.value.copy(includeUpcoming = false)
                return@launch
            }
            // Only a double failure aborts; a single failure falls back to cache.
            if (allTasksResult.isFailure && dayTasksResult.isFailure) {
                throw IllegalStateException("待办未能读取")
            }
            val allTasks = allTasksResult.getOrNull() ?: (_tasks.value.all + dayTasksResult.getOrNull().orEmpty()).distinctBy { it.id }
            val dayTasks = dayTasksResult.getOrNull() ?: run {
                val previousDay = _tasks.value.days[targetDay].orEmpty()
                val templates = previousDay.filter(MobileWorkspaceRules::recurrenceTemplate)
                val instances = allTasks.filter { it.taskDate?.take(10) == targetDay && !MobileWorkspaceRules.recurrenceTemplate(it) }
                (templates + instances).distinctBy { it.id }
            }
            // The first load starts the completed window at today minus 29 days, which covers 30
            // days including today. Later loads keep the current value.
            val completedDefault = if (_tasks.value.loaded) {
                _tasks.value.completedFrom
            } else {
                MobileWorkspaceRules.addDays(MobileWorkspaceRules.today(), -29)
            }
            // Both results cannot fail here, so at most one message applies.
            val partialError = when {
                allTasksResult.isFailure -> "全部待办本次未能更新，当前日期的内容已显示。请重试。"
                dayTasksResult.isFailure -> "当天安排本次未能完整更新，已读取的待办保留。请重试。"
                else -> null
            }
            // An existing error survives only with keepWriteError. Otherwise partialError replaces
            // it, and a null partialError clears it.
            _tasks.value = _tasks.value.copy(
                all = allTasks,
                days = _tasks.value.days + (targetDay to dayTasks),
                loaded = true,
                includeUpcoming = includeUpcoming && day == null,
                error = _tasks.value.error?.takeIf { keepWriteError } ?: partialError,
                completedFrom = completedDefault
            )
            // Reminder failures are swallowed so they never reach the outer catch.
            runCatching {
                val userId = tokens.user?.id
                NotificationReminderManager.reconcileTodoReminders(getApplication<Application>(), userId, allTasks)
                val today = MobileWorkspaceRules.today()
                val todayTasks = if (targetDay == today) dayTasks else _tasks.value.days[today].orEmpty()
                // Today's afternoon reminder is reconciled when today was loaded or today's cached
                // list is non-empty.
                if (todayTasks.isNotEmpty() || targetDay == today) {
                    NotificationReminderManager.reconcileAfternoonReminder(getApplication<Application>(), userId, today, todayTasks)
                }
            }

            // This runs as a child coroutine, alongside the upcoming load.
            launch { refreshTasksFollowUp(token, model = this@refreshTasks, ticket = ticket) }
            if (!includeUpcoming || day != null) return@launch
            val futureDate = targetDay
            val futureResults = withContext(Dispatchers.IO) { loadFutureTasks(futureDate, model = this@refreshTasks, service) }
            ensureActive()
            if (token != tokens.token || !taskGate.accepts(ticket)) return@launch
            // Only days that loaded successfully are merged, and failed days keep their cached
            // lists. An earlier error takes precedence over the upcoming-days message.
            _tasks.value = _tasks.value.copy(
                days = _tasks.value.days + futureResults.mapNotNull { entry -> entry.second.getOrNull()?.let { entry.first to it } },
                includeUpcoming = false,
                error = when {
                    _tasks.value.error != null -> _tasks.value.error
                    futureResults.any { it.second.isFailure } -> "部分未来安排未能更新，已读取的待办保留。请重试。"
                    else -> null
                }
            )
        } catch (error: CancellationException) {
            // Rethrown so cancellation is not reported as a load failure.
            throw error
        } catch (error: Exception) {
            // Failures from a stale session or rejected ticket leave state untouched.
            if (token == tokens.token && taskGate.accepts(ticket)) {
                _tasks.value = _tasks.value.copy(
                    includeUpcoming = false,
                    error = "待办本次未能更新，已有内容保留。请重试。"
                )
            }
        }
    }
}

/**
 * Turns exceptions into Result.failure but rethrows cancellation, so a single read can fail
 * without cancelling its caller.
 */
internal suspend fun <T> readCatching(block: suspend () -> T): Result<T> =
    try {
        Result.success(block())
    } catch (error: CancellationException) {
        throw error
    } catch (error: Exception) {
        Result.failure(error)
    }
