/*
 * Wraps the quick-button calls of ApiService so callers get a Result instead of exceptions. Each
 * suspend method logs, calls the service, and unwraps the body's data field when the HTTP status
 * is successful. A missing body, an error status or a thrown exception becomes Result.failure with
 * a Chinese message for the user, while coroutine cancellation is rethrown. The only shared state
 * is the ApiService, built once at construction from RetrofitClient and the given Context.
 * saveQuickButton picks create or update by whether the button has an id.
 */
package com.almevio.android.data.repository

import android.content.Context
import android.util.Log
import com.almevio.android.data.model.CreateQuickButtonRequest
import com.almevio.android.data.model.QuickButton
import com.almevio.android.data.model.QuickButtonsData
import com.almevio.android.data.model.QuickRecordRequest
import com.almevio.android.data.model.TimeRecord
import com.almevio.android.data.model.UpdateQuickButtonRequest
import com.almevio.android.network.ApiService
import com.almevio.android.network.RetrofitClient
import org.json.JSONObject
import kotlin.coroutines.cancellation.CancellationException

/**
 * 快捷按钮相关 Repository
 */
class QuickButtonRepository(private val context: Context) {
    private val TAG = "QuickButtonRepository"
    /**
     * Built eagerly when the repository is constructed; a failure is logged and rethrown, so
     * construction itself fails rather than a later call.
     */
    private val apiService: ApiService = run {
        Log.d("RetrofitClient", "createService called for ApiService")
        try {
            val service = RetrofitClient.getRetrofit(context).create(ApiService::class.java)
            Log.d("RetrofitClient", "Service ApiService created successfully")
            service
        } catch (e: Exception) {
            Log.e("RetrofitClient", "Error creating service ApiService", e)
            throw e
        }
    }

    /**
     * 获取快捷按钮列表
     */
    suspend fun getQuickButtons(): Result<QuickButtonsData> {
        return try {
            Log.d(TAG, "Fetching quick buttons...")
            val response = apiService.getQuickButtons()
            if (response.isSuccessful) {
                // A successful status with a null body or null data still yields failure, so
                // success always carries a non-null value.
                val data = response.body()?.data
                if (data != null) {
                    Log.d(TAG, "✅ Quick buttons loaded: ${data.buttons.size} buttons")
                    Result.success(data)
                } else {
                    Log.e(TAG, "❌ Response body is null")
                    Result.failure(Exception("数据为空"))
                }
            } else {
                // The error body is read only for logging; the returned message carries just the
                // status code.
                val errorBody = response.errorBody()?.string() ?: "Unknown error"
                Log.e(TAG, "❌ Failed to fetch quick buttons: HTTP ${response.code()}")
                Log.e(TAG, "Error body: $errorBody")
                Result.failure(Exception("获取快捷按钮失败: ${response.code()}"))
            }
        } catch (e: Exception) {
            // CancellationException is an Exception, so without this rethrow the catch would turn
            // coroutine cancellation into an ordinary failure and the caller would keep running.
            if (e is CancellationException) throw e
            Log.e(TAG, "❌ Exception in getQuickButtons", e)
            Result.failure(e)
        }
    }

    /**
     * 保存快捷按钮：没有 id 时新建，否则更新该 id 的按钮；两种请求带同样六个字段。
     */
    suspend fun saveQuickButton(button: QuickButton): Result<QuickButton> {
        // Copying the id into a local lets the compiler treat it as a non-null Int in the else
        // branch.
        val id = button.id
        return if (id == null) {
            // The arguments are positional, so their order must match the request constructor's
            // parameter order.
            createQuickButton(CreateQuickButtonRequest(button.icon, button.name, button.tags, button.startTime, button.endTime, button.rating))
        } else {
            updateQuickButton(id, UpdateQuickButtonRequest(button.icon, button.name, button.tags, button.startTime, button.endTime, button.rating))
        }
    }

    /**
     * 创建快捷按钮
     */
    suspend fun createQuickButton(request: CreateQuickButtonRequest): Result<QuickButton> {
        return try {
            Log.d(TAG, "Creating quick button: ${request.name}")
            val response = apiService.createQuickButton(request)
            if (response.isSuccessful) {
                val button = response.body()?.data
                if (button != null) {
                    Log.d(TAG, "✅ Quick button created: id=${button.id}, name=${button.name}")
                    Result.success(button)
                } else {
                    Log.e(TAG, "❌ Response body is null")
                    Result.failure(Exception("创建失败"))
                }
            } else {
                // The empty default differs from the other methods; JSONObject("") throws, which
                // lands in the fallback message below.
                val errorBody = response.errorBody()?.string() ?: ""
                Log.e(TAG, "❌ Failed to create quick button: HTTP ${response.code()}")
                Log.e(TAG, "Error body: $errorBody")
                
                // Only create maps server messages. For {"message":"时间段冲突"} it gives "时间冲突，请修改时间",
                // for {"message":"名称重复"} it passes the text through, and for {} or non-JSON text
                // with status 400 it gives "创建快捷按钮失败: 400".
                val userMessage = try {
                    val jsonObj = JSONObject(errorBody)
                    val serverMessage = jsonObj.optString("message", "")
                    // Any message containing 冲突 matches, so every conflict wording maps to the
                    // same fixed prompt.
                    if (serverMessage.contains("时间段冲突") || serverMessage.contains("冲突")) {
                        "时间冲突，请修改时间"
                    } else if (serverMessage.isNotEmpty()) {
                        serverMessage
                    } else {
                        "创建快捷按钮失败: ${response.code()}"
                    }
                } catch (e: Exception) {
                    "创建快捷按钮失败: ${response.code()}"
                }
                
                // The mapped text becomes the exception message, which callers can show directly.
                Result.failure(Exception(userMessage))
            }
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            Log.e(TAG, "❌ Exception in createQuickButton", e)
            Result.failure(e)
        }
    }

    /**
     * 更新快捷按钮
     */
    suspend fun updateQuickButton(id: Int, request: UpdateQuickButtonRequest): Result<QuickButton> {
        return try {
            Log.d(TAG, "Updating quick button: id=$id")
            // The id is passed separately from the request, so the request itself carries no id.
            val response = apiService.updateQuickButton(id, request)
            if (response.isSuccessful) {
                val button = response.body()?.data
                if (button != null) {
                    Log.d(TAG, "✅ Quick button updated: id=${button.id}, name=${button.name}")
                    Result.success(button)
                } else {
                    Log.e(TAG, "❌ Response body is null")
                    Result.failure(Exception("更新失败"))
                }
            } else {
                // Unlike create, update does not parse the server message; a conflict here
                // surfaces only as the status code.
                val errorBody = response.errorBody()?.string() ?: "Unknown error"
                Log.e(TAG, "❌ Failed to update quick button: HTTP ${response.code()}")
                Log.e(TAG, "Error body: $errorBody")
                Result.failure(Exception("更新快捷按钮失败: ${response.code()}"))
            }
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            Log.e(TAG, "❌ Exception in updateQuickButton", e)
            Result.failure(e)
        }
    }

    /**
     * 删除快捷按钮
     */
    suspend fun deleteQuickButton(id: Int): Result<Unit> {
        return try {
            Log.d(TAG, "Deleting quick button: id=$id")
            val response = apiService.deleteQuickButton(id)
            // The body is never read, so any successful status counts as deleted, including one
            // with an empty body.
            if (response.isSuccessful) {
                Log.d(TAG, "✅ Quick button deleted: id=$id")
                Result.success(Unit)
            } else {
                val errorBody = response.errorBody()?.string() ?: "Unknown error"
                Log.e(TAG, "❌ Failed to delete quick button: HTTP ${response.code()}")
                Log.e(TAG, "Error body: $errorBody")
                Result.failure(Exception("删除快捷按钮失败: ${response.code()}"))
            }
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            Log.e(TAG, "❌ Exception in deleteQuickButton", e)
            Result.failure(e)
        }
    }

    /**
     * 使用快捷按钮快速创建记录
     */
    suspend fun createQuickRecord(buttonId: Int, date: String): Result<TimeRecord> {
        return try {
            Log.d(TAG, "Creating quick record: buttonId=$buttonId, date=$date")
            // Only the date goes into the request body, passed through unchecked; the button is
            // chosen by buttonId in the call.
            val request = QuickRecordRequest(date = date)
            val response = apiService.createQuickRecord(buttonId, request)
            if (response.isSuccessful) {
                // The created TimeRecord comes back from the server, so its id and content are
                // known only after this call.
                val record = response.body()?.data
                if (record != null) {
                    Log.d(TAG, "✅ Quick record created: id=${record.id}, content=${record.content}")
                    Result.success(record)
                } else {
                    Log.e(TAG, "❌ Response body is null")
                    Result.failure(Exception("创建记录失败"))
                }
            } else {
                val errorBody = response.errorBody()?.string() ?: "Unknown error"
                Log.e(TAG, "❌ Failed to create quick record: HTTP ${response.code()}")
                Log.e(TAG, "Error body: $errorBody")
                // Both this and the null-body case use the 创建记录失败 prefix, but only this one
                // appends the status code.
                Result.failure(Exception("创建记录失败: ${response.code()}"))
            }
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            Log.e(TAG, "❌ Exception in createQuickRecord", e)
            Result.failure(e)
        }
    }
}
