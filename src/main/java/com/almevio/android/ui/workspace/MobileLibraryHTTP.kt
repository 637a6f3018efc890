/*
 * Implements MobileLibraryAPI.call by sending the request with the stored token through
 * MobileNoticeRequests.library and returning the raw JSON payload. Failures are split into
 * definite rejections and unknown outcomes. A token change during the request discards the result.
 * On success, the payload's data.user refreshes the saved user.
 */
package com.almevio.android.ui.workspace

import android.app.Application
import android.util.Log
import com.google.gson.JsonObject
import com.almevio.android.data.model.User
import com.almevio.android.network.RetrofitClient
import com.almevio.android.ui.notifications.MobileNoticeRequests
import com.almevio.android.utils.TokenManager
import java.util.concurrent.CancellationException

/** 通过 HTTP 调用图书接口，响应中带有当前用户时同步本地用户信息。 */
class MobileLibraryHTTP(application: Application) : MobileLibraryAPI {
  private val tokens = TokenManager(application)
  private val api: MobileLibraryRemote =
      run {
        Log.d("RetrofitClient", "createService called for MobileLibraryRemote")
        try {
          RetrofitClient.getRetrofit(application).create(MobileLibraryRemote::class.java).also {
            Log.d("RetrofitClient", "Service MobileLibraryRemote created successfully")
          }
        } catch (e: Exception) {
          Log.e("RetrofitClient", "Error creating service MobileLibraryRemote", e)
          throw e
        }
      }

  override suspend fun call(path: String, method: String, body: JsonObject?): JsonObject {
    val token = tokens.token
    check(token.isNotBlank())
    val service = MobileNoticeRequests.library(token)
    // Dropping a leading slash lets a path like "/x" resolve relative to the service's base URL
    // instead of the host root.
    val target = path.removePrefix("/")
    val response =
        when (method) {
          "GET" -> service.get(target)
          "DELETE" -> service.delete(target, body ?: JsonObject())
          "POST" -> service.post(target, body ?: JsonObject())
          "PUT" -> service.put(target, body ?: JsonObject())
          else -> error("不支持的操作")
        }
    // 请求期间登录态变化时丢弃结果
    if (token != tokens.token) throw CancellationException()
    if (!response.isSuccessful) {
      // For example, 404 means the server refused and gives MobileLibraryRejected, while 408, 5xx
      // and other codes leave the outcome unknown. Both are IllegalStateException, so catch the
      // subclass first.
      if (response.code() in 400..499 && response.code() != 408) {
        throw MobileLibraryRejected("请求未成功，请刷新核对")
      }
      throw IllegalStateException("请求结果未确认，请刷新核对")
    }
    val payload = response.body() ?: error("响应格式无法识别")
    val user = payload["data"].libObject()["user"]
    // Saves only when the id matches the signed-in user and the token is still current. A number
    // 7.0 compares as 7, and a user that fails to parse is ignored.
    if (user is JsonObject && user["id"].libNumber()?.toInt() == tokens.user?.id && token == tokens.token) {
      runCatching { RetrofitClient.gson.fromJson(user, User::class.java) }.getOrNull()?.let(tokens::saveUser)
    }
    return payload
  }
}
