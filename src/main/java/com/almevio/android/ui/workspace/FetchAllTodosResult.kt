/*
 * Turns the undated fetch into a Result, so a thrown exception becomes a failure value instead of
 * propagating.
 */
package com.almevio.android.ui.workspace

import com.almevio.android.data.model.Todo
import com.almevio.android.network.ApiService

internal suspend fun fetchAllTodosResult(
    model: MobileWorkspaceViewModel,
    service: ApiService
): Result<List<Todo>> = runCatching { fetchAllTodos(model, service) }
