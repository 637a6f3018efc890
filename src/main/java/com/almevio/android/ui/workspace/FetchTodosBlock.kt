package com.almevio.android.ui.workspace

import com.almevio.android.data.model.Todo
import com.almevio.android.network.ApiService

internal class FetchTodosBlock(
    private val model: MobileWorkspaceViewModel,
    private val key: String,
    private val source: ApiService,
) {
    suspend operator fun invoke(): List<Todo> = model.fetchTodos(key, source)
}
