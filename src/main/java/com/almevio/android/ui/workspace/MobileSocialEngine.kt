/*
 * Runs workspace API calls for whoever is signed in and keeps one shared ledger tied to that
 * account. call checks for a signed-in owner, points the ledger at it, and drops the response if
 * the account changed while the request was running. submit turns a post into a key, returns a
 * stored result for that key, blocks a second send with the same key, and checks the user's own
 * list instead of posting again after a failure that may have gone through.
 */
package com.almevio.android.ui.workspace

import com.google.gson.JsonObject
import java.util.concurrent.CancellationException

/** Owner-scoped workspace calls plus ledger-backed mutation/recovery. */
class MobileSocialEngine(
    private val api: MobileLibraryAPI,
    private val owner: () -> String?,
    val ledger: MobileSocialLedger,
) {
    suspend fun call(path: String, method: String = "GET", body: JsonObject? = null): JsonObject {
        // A null or blank owner fails at once, before any request is made.
        val currentOwner = owner()?.takeIf { it.isNotBlank() } ?: error("请先登录")
        ledger.use(currentOwner)
        val envelope = api.call(path, method, body)
        // If the account switched during the request, the ledger moves to the new owner and the
        // call is cancelled, so the old account's data is never returned.
        if (currentOwner != owner()) {
            ledger.use(owner())
            throw CancellationException("账号已切换")
        }
        return MobileLibraryRules.data(envelope)
    }

    suspend fun submit(
        kind: String,
        content: String,
        assets: List<JsonObject>,
        consent: Boolean,
        intent: String,
    ): JsonObject {
        val payload = MobileSocialRules.postBody(kind, content, assets, consent)
        ledger.use(owner())
        val scopedOwner = owner()
        // The same kind, intent and payload always give the same key, so sending the same draft
        // again maps to one submission.
        val key = "$kind:$intent:$payload"
        // A key that is already confirmed returns the stored item without any network call.
        ledger.confirmed[key]?.let { return it }
        if (!ledger.writing.add(key)) error("正在提交，请稍候")
        try {
            // The last attempt ended without a clear answer, so the code searches the first page
            // of the user's own items for matching content instead of posting a duplicate.
            if (ledger.uncertain.contains(key)) {
                val listPath = if (kind == "private") "/feedback?page=1&limit=20" else "/community/posts?scope=mine&page=1"
                val data = call(listPath)
                val list = data.rows(if (kind == "private") "feedbacks" else "posts")
                val found = list.firstOrNull { item ->
                    item["content"] == payload["content"] && (
                        if (kind == "private") item["images"] == payload["images"]
                        else item["kind"] == payload["kind"] && item.rows("assets").map { it.text("id") } == payload.strings("assetIds")
                    )
                } ?: error("上次提交结果尚未确认，请先查看我的发布，暂不重复提交")
                ledger.uncertain.remove(key)
                ledger.confirmed[key] = found
                return found
            }
            try {
                val data = call(if (kind == "private") "/feedback" else "/community/posts", "POST", payload)
                val item = data.child(if (kind == "private") "feedback" else "post")
                // A reply with no id counts as unconfirmed, so the catch below marks the key as
                // uncertain.
                if (item.text("id").isBlank()) error("提交结果尚未确认")
                ledger.confirmed[key] = item
                return item
            } catch (error: Exception) {
                // Clear refusals and failures after an account switch are thrown without marking
                // the key. Timeouts, 5xx responses and network errors mark it uncertain.
                if (scopedOwner != owner() || error is MobileSocialHTTPError && error.rejected) throw error
                ledger.uncertain += key
                throw error
            }
        } finally {
            // This runs on every return and throw, so the key never stays locked.
            ledger.writing.remove(key)
        }
    }
}
