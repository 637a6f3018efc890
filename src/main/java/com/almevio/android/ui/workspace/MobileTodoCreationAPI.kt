package com.almevio.android.ui.workspace

import com.almevio.android.data.model.CreateTodoRequest
import com.almevio.android.data.model.Todo

interface MobileTodoCreationAPI {
    suspend fun create(request: CreateTodoRequest): Todo

    suspend fun status(id: Int, status: String, day: String?): Todo

    suspend fun list(): List<Todo>
}
