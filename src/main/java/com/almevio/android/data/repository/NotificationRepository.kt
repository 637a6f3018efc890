/*
 * Wraps three notification HTTP calls as suspend functions that run on the IO dispatcher and
 * return a Result instead of throwing. Listing and mark-read go through MobileNoticeRequests.api,
 * keyed by an owner key that defaults to the stored token. Device-token upload uses the ApiService
 * built once per repository.
 */
package com.almevio.android.data.repository

import android.content.Context
import android.util.Log
import com.almevio.android.data.model.DeviceTokenRequest
import com.almevio.android.data.model.NotificationsData
import com.almevio.android.network.ApiService
import com.almevio.android.network.RetrofitClient
import com.almevio.android.ui.notifications.MobileNoticeRequests
import com.almevio.android.utils.TokenManager
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class NotificationRepository(private val context: Context) {
    /**
     * Built eagerly at construction; any creation error is logged and rethrown, so constructing
     * the repository fails.
     */
    private val apiService: ApiService = run {
        Log.d("RetrofitClient", "createService called for ApiService")
        try {
            RetrofitClient.getRetrofit(context).create(ApiService::class.java).also {
                Log.d("RetrofitClient", "Service ApiService created successfully")
            }
        } catch (e: Exception) {
            Log.e("RetrofitClient", "Error creating service ApiService", e)
            throw e
        }
    }

    /**
     * The default key is read from TokenManager on each call that omits it.
     */
    suspend fun getNotifications(ownerKey: String = TokenManager(context).getToken()): Result<NotificationsData>
        = withContext(Dispatchers.IO) {
            try {
                val response = MobileNoticeRequests.api(ownerKey).getNotifications()
                if (response.isSuccessful) {
                    val body = response.body()
                    // Success needs both success == true and non-null data; otherwise the server
                    // message is used, or the fallback text if the body is missing.
                    if (body?.success == true && body.data != null) Result.success(body.data)
                    else Result.failure(Exception(body?.message ?: "获取通知失败"))
                } else Result.failure(Exception("网络错误: ${response.code()}"))
            } catch (cancellation: CancellationException) {
                // Must come before the generic catch, since CancellationException is an Exception
                // and would otherwise be wrapped, breaking coroutine cancellation.
                throw cancellation
            } catch (e: Exception) {
                Result.failure(e)
            }
        }

    suspend fun markNotificationRead(
        id: Int,
        ownerKey: String = TokenManager(context).getToken(),
    ): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            val response = MobileNoticeRequests.api(ownerKey).markNotificationRead(id)
            // A 2xx reply whose body lacks success == true still fails, reporting its code, e.g.
            // 200.
            if (response.isSuccessful && response.body()?.success == true) {
                Result.success(Unit)
            } else {
                Result.failure(Exception("网络错误: ${response.code()}"))
            }
        } catch (cancellation: CancellationException) {
            throw cancellation
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun uploadDeviceToken(token: String): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            val response = apiService.uploadDeviceToken(DeviceTokenRequest(token, "android"))
            // Only the HTTP status is checked; the response body is ignored.
            if (response.isSuccessful) Result.success(Unit)
            else Result.failure(Exception("上报token失败: ${response.code()}"))
        } catch (cancellation: CancellationException) {
            throw cancellation
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
