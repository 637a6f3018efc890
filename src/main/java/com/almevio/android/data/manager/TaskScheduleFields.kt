package com.almevio.android.data.manager

import com.google.gson.Gson
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.almevio.android.data.model.UpdateTodoRequest

object TaskScheduleFields {
    fun fullEdit(request: UpdateTodoRequest): JsonObject {
        // Throws IllegalStateException unless replaceSchedule is true.
        check(request.replaceSchedule)
        val body = Gson().toJsonTree(request).asJsonObject
        // Default Gson omits null fields, so clearing a field needs an explicit JsonNull.
        if (request.taskDate == null) body.add("taskDate", JsonNull.INSTANCE)
        if (request.scheduledTime == null) body.add("scheduledTime", JsonNull.INSTANCE)
        if (request.plannedStartTime == null) body.add("plannedStartTime", JsonNull.INSTANCE)
        if (request.plannedEndTime == null) body.add("plannedEndTime", JsonNull.INSTANCE)
        // For example, a null priority is sent as 3.
        body.addProperty("priority", request.priority ?: 3)
        body.addProperty("isImportant", request.isImportant ?: false)
        body.addProperty("estimatedTime", request.estimatedTime ?: 0.0)
        // repeatEndDate is nulled only for recurring tasks.
        if (request.isRecurring == true && request.repeatEndDate == null) body.add("repeatEndDate", JsonNull.INSTANCE)
        return body
    }
}
