/*
 * Todo and inbox-category calls of ApiService, each answered as a Result. getTodos and updateTodo
 * run through TodoListFetch and TodoUpdate.
 */
package com.almevio.android.data.repository

import android.content.Context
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
import com.almevio.android.data.model.ApiResponse
import com.almevio.android.network.ApiService
import com.almevio.android.network.RetrofitClient
import retrofit2.Response

class TodoRepository(val context: Context) {
    internal val apiService: ApiService = RetrofitClient.getRetrofit(context).create(ApiService::class.java)

    suspend fun getTodos(date: String? = null, status: TodoStatus? = null, page: Int? = null, limit: Int? = null): Result<GetTodosResponse> =
        TodoListFetch(date, status, page, limit, this).execute()

    suspend fun updateTodo(id: Int, request: UpdateTodoRequest): Result<Todo> = TodoUpdate(request, this, id).execute()

    suspend fun createTodo(request: CreateTodoRequest): Result<Todo> = call("创建待办失败") { apiService.createTodo(request) }

    suspend fun deleteTodo(id: Int): Result<Any> = call("删除待办失败") { apiService.deleteTodo(id) }

    suspend fun getTodoStats(): Result<TodoStats> = call("获取统计失败") { apiService.getTodoStats() }.map { it.stats }

    suspend fun autoCancelOverdueTodos(): Result<AutoCancelOverdueResponse> =
        call("自动取消失败") { apiService.autoCancelOverdueTodos() }

    suspend fun getInboxCategories(): Result<List<InboxCategory>> =
        call("获取分类失败") { apiService.getInboxCategories() }.map { it.categories }

    suspend fun createInboxCategory(request: CreateInboxCategoryRequest): Result<Any> =
        call("创建分类失败") { apiService.createInboxCategory(request) }

    suspend fun updateInboxCategory(id: Int, request: UpdateInboxCategoryRequest): Result<Any> =
        call("更新分类失败") { apiService.updateInboxCategory(id, request) }

    suspend fun deleteInboxCategory(id: Int): Result<Any> = call("删除分类失败") { apiService.deleteInboxCategory(id) }

    private suspend fun <T : Any> call(fallback: String, block: suspend () -> Response<ApiResponse<T>>): Result<T> = try {
        val resp = block()
        val body = resp.body()
        if (resp.isSuccessful && body?.success == true && body.data != null) Result.success(body.data)
        else Result.failure(Exception(body?.message ?: "$fallback (${resp.code()})"))
    } catch (e: Exception) {
        Result.failure(e)
    }
}
