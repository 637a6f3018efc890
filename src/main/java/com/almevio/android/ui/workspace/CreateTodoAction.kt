package com.almevio.android.ui.workspace

import com.almevio.android.data.model.CreateTodoRequest
import com.almevio.android.data.model.Todo

private class CreateTodoAction(
    private val model: MobileWorkspaceViewModel,
    private val request: CreateTodoRequest,
    private val token: String,
) {
    suspend operator fun invoke(): Todo {
        // Requires createSession to be set, since the !! throws otherwise.
        return model.createSession!!.save(request, token)
    }
}
