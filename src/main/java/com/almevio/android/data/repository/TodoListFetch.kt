package com.almevio.android.data.repository

import android.util.Log
import com.almevio.android.data.model.GetTodosResponse
import com.almevio.android.data.model.TodoStatus

private const val TAG = "TodoRepository"

internal class TodoListFetch(
    private val taskDate: String?,
    private val status: TodoStatus?,
    private val page: Int?,
    private val limit: Int?,
    private val repository: TodoRepository
) {
    suspend fun execute(): Result<GetTodosResponse> {
        return try {
            Log.d(TAG, "📡 开始获取待办列表...")
            Log.d(TAG, "  - taskDate: $taskDate")
            Log.d(TAG, "  - status: ${status?.value}")
            Log.d(TAG, "  - page: $page")
            Log.d(TAG, "  - limit: $limit")

            // A null status is passed through as null, not as a default value.
            val resp = repository.apiService.getTodos(
                taskDate,
                status?.value,
                page,
                limit
            )

            Log.d(TAG, "📨 API响应状态: ${resp.code()}")
            Log.d(TAG, "  - isSuccessful: ${resp.isSuccessful}")

            if (resp.isSuccessful) {
                val body = resp.body()
                // Success needs both the success flag and non-null data. A successful HTTP reply
                // with success false or no data becomes a failure with the server message, or a
                // fixed text when that message is null.
                if (body?.success == true && body.data != null) {
                    val todos = body.data!!
                    // The count is worked out locally from the size of this page's list, not read
                    // from the response.
                    val count = todos.size
                    Result.success(GetTodosResponse(todos, count))
                } else {
                    Log.e(TAG, "❌ API返回失败: ${body?.message}")
                    Result.failure(Exception(body?.message ?: "获取待办列表失败"))
                }
            } else {
                // The error body is only logged. The failure message carries just the status code,
                // so a 404 reply yields a message ending in 404.
                val errorBody = resp.errorBody()?.string()
                Log.e(TAG, "❌ HTTP错误: ${resp.code()}")
                Log.e(TAG, "  - errorBody: $errorBody")
                Result.failure(Exception("网络错误: ${resp.code()}"))
            }
        } catch (e: Exception) {
            Log.e(TAG, "💥 getTodos异常", e)
            Result.failure(e)
        }
    }
}
