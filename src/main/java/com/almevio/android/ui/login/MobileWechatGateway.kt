/*
 * Sends one flow work item as a JSON POST on the IO dispatcher and turns the reply into a
 * MobileWechatReply. Each kind maps to its own path and body. SEND_CODE only checks a success flag
 * and returns null. The other kinds go to MobileWechatContract.decode with the status code and
 * whether the item was a bind.
 */
package com.almevio.android.ui.login

import com.google.gson.Gson
import com.google.gson.JsonParser
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import com.almevio.android.network.RetrofitClient

class MobileWechatGateway(
    private val http: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(15L, TimeUnit.SECONDS)
        .readTimeout(30L, TimeUnit.SECONDS)
        .callTimeout(35L, TimeUnit.SECONDS)
        .build()
) {
    suspend fun request(work: MobileWechatWork): MobileWechatReply? = withContext(Dispatchers.IO) {
        val (path, map) = when (work.kind) {
            MobileWechatWork.Kind.EXCHANGE -> "auth/wechat/mobile-login" to
                mapOf("code" to work.code, "platform" to "android")
            MobileWechatWork.Kind.SEND_CODE -> "auth/send-login-code" to mapOf("email" to work.email)
            MobileWechatWork.Kind.BIND -> "auth/wechat/mobile-bind-email" to mapOf(
                "tempToken" to work.temporaryCredential, "email" to work.email, "code" to work.code
            )
        }
        val request = Request.Builder()
            .url("${RetrofitClient.baseUrl}$path")
            .header("X-Client-Platform", "android")
            .header("X-Device-Type", "mobile")
            .post(Gson().toJson(map).toRequestBody("application/json".toMediaType()))
            .build()
        http.newCall(request).execute().use { response ->
            val text = response.body?.string() ?: throw MobileWechatWireError(MobileWechatFailure.NETWORK)
            if (work.kind == MobileWechatWork.Kind.SEND_CODE) {
                if (!response.isSuccessful || JsonParser().parse(text).asJsonObject
                        .get("success")?.asBoolean != true) {
                    throw MobileWechatWireError(MobileWechatFailure.NETWORK)
                }
                return@withContext null
            }
            MobileWechatContract.decode(
                text,
                response.code,
                work.kind == MobileWechatWork.Kind.BIND
            )
        }
    }
}
