/*
 * Todos, inbox categories and todo statistics for the signed-in account. The list read and the
 * update live in TodoListFetch and TodoUpdate; each call builds its ApiService for the token
 * stored at that moment.
 */
package com.almevio.android.data.repository

import android.content.Context
import com.almevio.android.data.model.ApiResponse
import com.almevio.android.data.model.AutoCancelOverdueResponse
import com.almevio.android.data.model.CreateInboxCategoryRequest
import com.almevio.android.data.model.CreateTodoRequest
import com.almevio.android.data.model.GetTodosResponse
import com.almevio.android.data.model.InboxCategory
import com.almevio.android.data.model.Todo
import com.almevio.android.data.model.TodoStats
import com.almevio.android.data.model.TodoStatus
import com.almevio.android.data.model.UpdateInboxCategoryRequest
import com.almevio.android.data.model.UpdateTodoRequest
import com.almevio.android.network.ApiService
import com.almevio.android.ui.notifications.MobileNoticeRequests
import com.almevio.android.utils.TokenManager
import org.json.JSONObject
import retrofit2.Response

class TodoRepository(context: Context) {

    val context: Context = context.applicationContext
    private val token = TokenLookup(TokenManager(this.context))

    internal val apiService: ApiService
        get() = MobileNoticeRequests.api(token().orEmpty())

    /**
     * taskDate null reads every todo; the string "null" reads the inbox (todos without a day).
     */
    suspend fun getTodos(
        date: String? = null,
        status: TodoStatus? = null,
        page: Int? = null,
        limit: Int? = null
    ): Result<GetTodosResponse> = TodoListFetch(date, status, page, limit, this).execute()

    /**
     * All todos, narrowed here to the taskDate span and completion state given (null: no limit).
     */
    suspend fun getTodos(
        startDate: String?,
        endDate: String?,
        completed: Boolean?,
        limit: Int?
    ): Result<GetTodosResponse> = getTodos(date = null, status = null).map { response ->
        val todos = response.todos.filter { todo ->
            val day = todo.taskDate
            (startDate == null || (day != null && day >= startDate)) &&
                (endDate == null || (day != null && day <= endDate)) &&
                (completed == null || (todo.status == TodoStatus.COMPLETED) == completed)
        }
        GetTodosResponse(limit?.let { todos.take(it) } ?: todos, todos.size)
    }

    suspend fun createTodo(request: CreateTodoRequest): Result<Todo> =
        call("创建待办失败") { apiService.createTodo(request) }

    suspend fun updateTodo(id: Int, request: UpdateTodoRequest): Result<Todo> =
        TodoUpdate(request, this, id).execute()

    suspend fun deleteTodo(id: Int): Result<Unit> =
        call("删除待办失败") { apiService.deleteTodo(id) }.map { }

    suspend fun getInboxCategories(): Result<List<InboxCategory>> =
        call("加载分类失败") { apiService.getInboxCategories() }.map { it.categories }

    suspend fun createInboxCategory(request: CreateInboxCategoryRequest): Result<Unit> =
        call("创建分类失败") { apiService.createInboxCategory(request) }.map { }

    suspend fun updateInboxCategory(id: Int, request: UpdateInboxCategoryRequest): Result<Unit> =
        call("更新分类失败") { apiService.updateInboxCategory(id, request) }.map { }

    suspend fun deleteInboxCategory(id: Int): Result<Unit> =
        call("删除分类失败") { apiService.deleteInboxCategory(id) }.map { }

    suspend fun getTodoStats(): Result<TodoStats> =
        call("加载统计失败") { apiService.getTodoStats() }

    suspend fun autoCancelOverdueTodos(): Result<AutoCancelOverdueResponse> =
        call("自动取消失败") { apiService.autoCancelOverdueTodos() }
}

/**
 * Success needs a 2xx reply with success true and data; otherwise the server's message (also
 * from an error body), or the given text, becomes the failure.
 */
internal suspend fun <T> call(failure: String, request: suspend () -> Response<ApiResponse<T>>): Result<T> = try {
    val response = request()
    val body = response.body()
    val data = body?.data
    if (response.isSuccessful && body?.success == true && data != null) {
        Result.success(data)
    } else {
        val message = body?.message ?: response.errorBody()?.string()?.let { error ->
            runCatching { JSONObject(error).optString("message") }.getOrNull()
        }
        Result.failure(Exception(message?.takeIf { it.isNotBlank() } ?: failure))
    }
} catch (e: Exception) {
    Result.failure(e)
}
