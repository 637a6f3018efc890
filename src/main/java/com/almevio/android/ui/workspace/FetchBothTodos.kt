/*
 * Runs the undated and single-day fetches concurrently in the caller's scope and pairs their
 * results, with the undated result first.
 */
package com.almevio.android.ui.workspace

import com.almevio.android.data.model.Todo
import com.almevio.android.network.ApiService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

internal suspend fun CoroutineScope.fetchBothTodos(
    model: MobileWorkspaceViewModel,
    service: ApiService,
    requestedDay: String
): Pair<Result<List<Todo>>, Result<List<Todo>>> {
    val future = async { fetchAllTodosResult(model, service) }
    val dated = async { fetchDatedTodosResult(model, requestedDay, service) }
    // Each deferred already holds a Result, so a failed fetch on one side does not stop the pair
    // from being returned with the other side's data.
    return future.await() to dated.await()
}
