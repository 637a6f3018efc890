package com.almevio.android.ui.workspace

import com.google.gson.JsonObject
import java.util.UUID

data class MobileTodoStatusRequest(
    val todoId: Int,
    val day: String,
    val status: String,
    val owner: String,
    val message: String,
    val key: String = UUID.randomUUID().toString(),
) {
    fun fields(): JsonObject =
        JsonObject().apply {
            addProperty("status", status)
            // Progress is 100 only for the exact string "completed" and 1 for anything else, so
            // "pending" sends 1.
            addProperty("progress", if (status == "completed") 100 else 1)
            addProperty("viewDate", day)
        }
}
