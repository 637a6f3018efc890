package com.almevio.android.ui.workspace

import com.almevio.android.data.model.Todo
import com.almevio.android.network.ApiService

internal suspend fun fetchDatedTodos(
    model: MobileWorkspaceViewModel,
    requestedDay: String,
    service: ApiService
): List<Todo> = model.fetchTodos(requestedDay, service)
