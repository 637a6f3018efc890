/*
 * Updates the task state's listen-limit date from the member range. The read goes through
 * invokeSuspendRead, so a failure, a changed token or a ticket rejected by taskGate leaves the
 * task state unchanged.
 */
package com.almevio.android.ui.workspace

import android.app.Application
import kotlinx.coroutines.CoroutineScope

@Suppress("TooGenericExceptionCaught")
internal class RefreshTasksBlock(
    private val token: String,
    private val model: MobileWorkspaceViewModel,
    private val ticket: Int,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        invokeSuspendRead { requireMemberRange(model.getApplication<Application>(), token) }
            .getOrNull()
            ?.takeIf { token == model.tokens.token && model.taskGate.accepts(ticket) }
            ?.let { range ->
                model._tasks.value = model._tasks.value.copy(
                    taskListenFreeDays = if (!range.active) {
                        // For a member who is not active, the limit is today minus (freeDays - 1)
                        // days. For example, freeDays 7 gives six days back.
                        MobileWorkspaceRules.addDays(
                            MobileWorkspaceRules.today(),
                            -(range.freeDays.coerceAtLeast(1) - 1),
                        )
                    } else {
                        // Active members get no limit.
                        null
                    },
                )
            }
    }
}
