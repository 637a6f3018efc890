package com.almevio.android.ui.workspace

import com.google.gson.JsonObject
import com.almevio.android.data.model.Todo

interface MobileTodoFamilyAPI {
    suspend fun read(): List<Todo>
    suspend fun write(id: Int, fields: JsonObject)
}
