/*
 * Wraps the single-day fetch in runCatching, so a thrown exception comes back as a failed Result
 * instead of being thrown.
 */
package com.almevio.android.ui.workspace

import com.almevio.android.data.model.Todo
import com.almevio.android.network.ApiService

internal suspend fun fetchDatedTodosResult(
    model: MobileWorkspaceViewModel,
    requestedDay: String,
    service: ApiService
): Result<List<Todo>> = runCatching { fetchDatedTodos(model, requestedDay, service) }
