package com.almevio.android.data.repository

import android.util.Log
import com.almevio.android.data.manager.TaskScheduleFields
import com.almevio.android.data.model.Todo
import com.almevio.android.data.model.UpdateTodoRequest
import com.almevio.android.ui.notifications.MobileNoticeRequests
import com.almevio.android.ui.workspace.MobileTodoEditorRules
import com.almevio.android.ui.workspace.MobileTodoRemote
import com.almevio.android.ui.workspace.MobileWorkspaceRules
import com.almevio.android.utils.TokenManager
import org.json.JSONObject

private const val TAG = "TodoRepository"

internal class TodoUpdate(
    private val original: UpdateTodoRequest,
    private val repository: TodoRepository,
    private val id: Int
) {
    suspend fun execute(): Result<Todo> {
        return try {
            // Re-anchoring needs the stored copy. If the id is missing from the list, error throws
            // and the outer catch turns that into a failure.
            val request = if (original.preserveRecurrenceAnchor) {
                val api = MobileNoticeRequests.api(TokenManager(repository.context).getToken())
                val todo = MobileTodoRemote(api).list().firstOrNull { it.id == id }
                    ?: error("重复规则未能读取")
                MobileTodoEditorRules.reanchor(original, todo)
            } else {
                original
            }
            // 改为非重复时，先停止服务端已有的重复规则，再清空重复字段
            val normalized = if (original.replaceSchedule && original.isRecurring == false) {
                val api = MobileNoticeRequests.api(TokenManager(repository.context).getToken())
                val remote = MobileTodoRemote(api)
                remote.list().firstOrNull { it.id == id }
                    ?.takeIf { it.isRecurring == true }
                    ?.let { remote.stop(id, MobileWorkspaceRules.today()) }
                // Copying from request keeps any re-anchoring done above while nulling the repeat
                // fields.
                request.copy(
                    repeatType = null,
                    repeatDays = null,
                    repeatEndDate = null
                )
            } else {
                request
            }
            // The copy leaves replaceSchedule unchanged, so the endpoint choice matches the
            // original request.
            val resp = if (normalized.replaceSchedule) {
                repository.apiService.updateTodoFields(id, TaskScheduleFields.fullEdit(normalized))
            } else {
                repository.apiService.updateTodo(id, normalized)
            }

            if (resp.isSuccessful) {
                val body = resp.body()
                if (body?.success == true && body.data != null) {
                    Result.success(body.data!!)
                } else {
                    Result.failure(Exception(body?.message ?: "更新待办失败"))
                }
            } else {
                // Reading the error body can throw, so an empty string stands in and logging and
                // parsing still run.
                val respErrorBody: String = try {
                    resp.errorBody()?.string() ?: ""
                } catch (e: Exception) {
                    ""
                }
                Log.e(TAG, "❌ updateTodo HTTP错误: ${resp.code()}, body: $respErrorBody")

                // A JSON object body with a message key supplies the error text. Bodies that are
                // not a JSON object fall back to the default text tagged with the status code.
                val errorMsg = try {
                    val json = JSONObject(respErrorBody)
                    json.optString("message", "更新待办失败 (${resp.code()})")
                } catch (e: Exception) {
                    "更新待办失败 (${resp.code()})"
                }
                Result.failure(Exception(errorMsg))
            }
        } catch (e: Exception) {
            Log.e(TAG, "💥 updateTodo异常", e)
            Result.failure(e)
        }
    }
}
