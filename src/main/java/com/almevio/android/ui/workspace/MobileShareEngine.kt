/*
 * Sends share preview and publish requests through api, checking the current owner both before and
 * after each call. preview posts the snapshot options and hands the raw response to
 * MobileSharePoster.parsePreview. publish posts a preview token and reads the share id out of the
 * response envelope.
 */
package com.almevio.android.ui.workspace

import com.google.gson.JsonObject

import java.util.concurrent.CancellationException

/**
 * 普通分享链接的业务核心：预览 → 发布 → 拿到链接 id。
 *
 * 每个请求发起时捕获 owner → 响应后复核，账号已切换 → [CancellationException]。
 */
internal class MobileShareEngine(
    private val api: MobileLibraryAPI,
    private val owner: () -> String?,
) {
    /**
     * A null or blank owner is treated like an account switch, so no request is sent without one.
     */
    private fun token(): String = owner()?.ifBlank { null } ?: throw CancellationException("账号已切换")
    private fun guard(started: String) {
        // Compares with the value captured before the call, so any change, including to null,
        // cancels and discards the response.
        if (owner() != started) throw CancellationException("账号已切换")
    }

    /**
     * 快照预览。`streak` 额外带上 `includeFootprint`。
     */
    @Suppress("CyclomaticComplexMethod")
    suspend fun preview(
        kind: String, period: String?, timezone: String, palette: String,
    ): MobileSharePoster.PreviewResult {
        val started = token()
        val body = JsonObject().apply {
            addProperty("kind", kind)
            addProperty("period", period)
            // A blank timezone falls back to Asia/Shanghai rather than being sent empty.
            addProperty("timezone", timezone.ifBlank { "Asia/Shanghai" })
            addProperty("palette", palette)
            if (kind == "streak") addProperty("includeFootprint", true)
        }
        val data = api.call("/promotion/previews", "POST", body)
        guard(started)
        return MobileSharePoster.parsePreview(data)
    }

    /** 用预览 token 发布，返回分享 id。 */
    @Suppress("CyclomaticComplexMethod")
    suspend fun publish(previewToken: String?): String {
        val started = token()
        val body = JsonObject().apply { addProperty("token", previewToken) }
        val root = api.call("/promotion/shares", "POST", body)
        guard(started)
        // Only a JSON primitive true counts as success; a missing or non-primitive field reads as
        // false.
        val ok = root["success"]?.takeIf { it.isJsonPrimitive }?.asBoolean == true
        val id = (root["data"] as? JsonObject)?.get("id")?.takeIf { it.isJsonPrimitive }?.asString
        // A false success flag, a missing id or a blank id all end in IllegalStateException via
        // error.
        return id?.takeIf { ok && it.isNotBlank() } ?: error("链接生成失败")
    }
}
