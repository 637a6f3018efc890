package com.almevio.android.ui.workspace

import com.almevio.android.data.model.Todo
import com.almevio.android.network.ApiService

internal suspend fun fetchAllTodos(
    model: MobileWorkspaceViewModel,
    service: ApiService
): List<Todo> = model.fetchTodos(null, service)
