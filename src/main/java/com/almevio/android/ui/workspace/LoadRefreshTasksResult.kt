package com.almevio.android.ui.workspace

import com.almevio.android.data.model.Todo
import com.almevio.android.network.ApiService
import kotlinx.coroutines.coroutineScope

internal suspend fun loadRefreshTasksResult(
    model: MobileWorkspaceViewModel,
    service: ApiService,
    day: String
): Pair<Result<List<Todo>>, Result<List<Todo>>> = coroutineScope {
    loadTodoPairs(model, service, day)
}
