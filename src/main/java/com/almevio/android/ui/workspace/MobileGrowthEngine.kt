/*
 * Fetches and changes growth state through MobileLibraryAPI, sending every request through call,
 * which reads the account key before the request and compares it again after the response. claim
 * and enable each POST their change and then fetch the overview again, so they return freshly
 * parsed state rather than the POST response.
 */
package com.almevio.android.ui.workspace

import com.google.gson.JsonObject
import java.net.URLEncoder
import java.util.concurrent.CancellationException

/**
 * 等级 / 成长值。传参式 + 账号校验：`owner` 在每次发起请求
 * 前取一次账号键，响应返回后再比对、不一致即抛 CancellationException（账号已切换）。
 */
class MobileGrowthEngine(private val api: MobileLibraryAPI, private val owner: () -> String?) {

    private suspend fun call(path: String, method: String = "GET", body: JsonObject? = null): JsonObject {
        // A missing or blank key cancels before any network request is made.
        val expected = owner()?.takeIf { it.isNotBlank() } ?: throw CancellationException("账号已切换")
        val r = api.call(path, method, body)
        if (owner() != expected) throw CancellationException("账号已切换")
        return r
    }

    suspend fun overview(): MobileGrowthRules.Overview =
        MobileGrowthRules.parse(call("/growth/overview")) ?: throw IllegalStateException("成长数据解析失败")

    suspend fun claim(id: String): MobileGrowthRules.Overview {
        call("/growth/claim/" + URLEncoder.encode(id, "UTF-8"), "POST", JsonObject())
        return overview()
    }

    suspend fun enable(): MobileGrowthRules.Overview {
        val body = JsonObject().apply { addProperty("enabled", true) }
        call("/growth/toggle", "POST", body)
        return overview()
    }
}
