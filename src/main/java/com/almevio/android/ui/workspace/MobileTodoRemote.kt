package com.almevio.android.ui.workspace

import com.google.gson.JsonObject
import com.almevio.android.data.model.CreateTodoRequest
import com.almevio.android.data.model.Todo
import com.almevio.android.network.ApiService

class MobileTodoRemote(private val api: ApiService) : MobileTodoCreationAPI {
    override suspend fun create(request: CreateTodoRequest): Todo {
        val response = api.createTodo(request)
        return if (response.isSuccessful && response.body()?.success == true) {
            response.body()?.data ?: error("创建缺少结果")
        } else {
            error("创建待办失败")
        }
    }

    override suspend fun status(
        id: Int,
        status: String,
        day: String?,
    ): Todo {
        val body = JsonObject().apply {
            addProperty("status", status)
            // Progress is derived from status: "completed" gives 100, "in-progress" gives 1, and
            // anything else, including null, gives 0.
            addProperty("progress", if (status == "completed") 100 else if (status == "in-progress") 1 else 0)
            if (day != null) addProperty("viewDate", day)
        }
        val response = api.updateTodoFields(id, body)
        return if (response.isSuccessful && response.body()?.success == true) {
            response.body()?.data ?: error("状态缺少结果")
        } else {
            error("初始状态未保存")
        }
    }

    override suspend fun list(): List<Todo> {
        val response = api.getTodos()
        return if (response.isSuccessful && response.body()?.success == true) response.body()?.data ?: error("核对失败") else error("Check failed.")
    }

    suspend fun stop(id: Int, day: String?) {
        // The day may be null and is still sent as the endDate entry.
        val response = api.endTodoRecurrence(id, mapOf("endDate" to day))
        if (response.isSuccessful && response.body()?.success == true) return
        // The call did not report success; check whether recurrence was stopped anyway.
        val current = list().find { it.id == id }
        if (current?.isRecurring != false) error("停止重复没有成功，历史记录保留")
    }
}
