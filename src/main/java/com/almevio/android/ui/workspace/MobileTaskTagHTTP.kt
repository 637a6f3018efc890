/*
 * Sends tag requests through a client built lazily for the token on first call. It strips the
 * leading slash and sends an empty object when POST or PUT has no body. Other methods,
 * unsuccessful responses and missing bodies become IllegalStateException.
 */
package com.almevio.android.ui.workspace

import com.google.gson.JsonObject
import com.almevio.android.ui.notifications.MobileNoticeRequests

internal class MobileTaskTagHTTP(token: String) : MobileLibraryAPI {
    private val api by lazy { MobileNoticeRequests.library(token) }

    override suspend fun call(path: String, method: String, body: JsonObject?): JsonObject {
        val relative = path.removePrefix("/")
        val response = when (method) {
            "GET" -> api.get(relative)
            "POST" -> api.post(relative, body ?: JsonObject())
            "PUT" -> api.put(relative, body ?: JsonObject())
            else -> throw IllegalStateException("不支持的操作")
        }
        if (!response.isSuccessful) throw IllegalStateException("标签请求未成功")
        return response.body() ?: throw IllegalStateException("标签响应无法识别")
    }
}
