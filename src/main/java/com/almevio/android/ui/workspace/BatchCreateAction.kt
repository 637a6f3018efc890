package com.almevio.android.ui.workspace

import com.almevio.android.data.model.CreateTodoRequest
import com.almevio.android.data.model.Todo
import com.almevio.android.network.ApiService

internal class BatchCreateAction(
    private val service: ApiService,
    private val request: CreateTodoRequest,
    private val token: String,
    private val model: MobileWorkspaceViewModel,
) {
    suspend operator fun invoke(): Todo {
        // The token source reads the live session token, while the captured token goes with the
        // save.
        return MobileTodoCreation(MobileTodoRemote(service), BatchTokenSource(model)).save(request, token)
    }
}
