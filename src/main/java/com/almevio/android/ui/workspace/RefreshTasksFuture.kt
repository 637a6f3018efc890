/*
 * Gives the week fetch its own coroutineScope, so callers need no scope of their own and get a
 * result only after all seven requests finish.
 */
package com.almevio.android.ui.workspace

import com.almevio.android.data.model.Todo
import com.almevio.android.network.ApiService
import kotlinx.coroutines.coroutineScope

internal suspend fun refreshTasksFuture(
    requestedDay: String,
    model: MobileWorkspaceViewModel,
    service: ApiService
): List<Pair<String, Result<List<Todo>>>> = coroutineScope {
    fetchWeekTodos(requestedDay, model, service)
}
