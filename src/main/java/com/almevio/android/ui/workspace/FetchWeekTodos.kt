package com.almevio.android.ui.workspace

import com.almevio.android.data.model.Todo
import com.almevio.android.network.ApiService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

internal suspend fun CoroutineScope.fetchWeekTodos(
    requestedDay: String,
    model: MobileWorkspaceViewModel,
    service: ApiService
): List<Pair<String, Result<List<Todo>>>> {
    // awaitAll returns the pairs in offset order 1 to 7, whatever order the requests finish in.
    return (1..7).map { offset -> async { fetchDayTodos(requestedDay, offset, model, service) } }.awaitAll()
}
