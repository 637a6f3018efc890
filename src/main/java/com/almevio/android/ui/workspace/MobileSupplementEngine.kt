/*
 * Saves a record at most once per intent key, and avoids creating duplicates when the result of an
 * earlier attempt is unknown. save claims the intent in the ledger's writing set. saveRecord then
 * skips an intent that is already done, checks a pending one by searching the server's record
 * pages for a match, or posts a new one. The body stays in pending until the POST echo is
 * confirmed, so a retry after a lost reply searches instead of posting again. Every network call
 * and the final bookkeeping recheck that the owner token has not changed, and cancel if it has.
 */
package com.almevio.android.ui.workspace

import com.google.gson.JsonObject
import com.almevio.android.network.RecordQueryWindow
import com.almevio.android.ui.me.MobileOverview
import java.net.URLEncoder
import java.util.concurrent.CancellationException

internal class MobileSupplementEngine(
    private val api: MobileLibraryAPI,
    private val owner: () -> String?,
    private val ledger: MobileSupplementLedger,
) {
    suspend fun save(body: JsonObject, intent: String) {
        // A missing or blank owner cancels the save before any ledger state is touched.
        val token = owner()?.takeIf { it.isNotBlank() } ?: throw CancellationException()
        // A new owner wipes all ledger state, so intents never carry over between tokens.
        ledger.use(token)
        // A second concurrent save of the same intent fails at once; the finally below releases
        // the claim even when saving throws.
        if (!ledger.writing.add(intent)) throw IllegalStateException("正在保存")
        try {
            saveRecord(token, body, intent)
        } finally { ledger.writing.remove(intent) }
    }

    private suspend fun saveRecord(token: String, body: JsonObject, intent: String) {
        if (intent in ledger.done) return
        val pending = ledger.pending[intent]
        if (pending != null) {
            // A different body under a pending intent is refused while the earlier outcome is
            // still unverified.
            if (pending != body) throw IllegalStateException("请先核对上一次保存结果")
            findInPages(token, body)?.let {
                confirmMirror(it)
                finish(token, intent)
                return
            }
            // No match on the server means the earlier attempt created nothing, so posting again
            // is allowed.
            ledger.pending.remove(intent)
        }
        // A copy is stored so that later edits to the caller's body cannot change the recorded
        // attempt.
        ledger.pending[intent] = body.deepCopy()
        try {
            val record = saveCall(token, "/records", "POST", body).child("record")
            // A missing id or a mismatched echo leaves the intent pending, so the next save
            // searches before posting.
            if (record.count("id") <= 0 || !MobileSupplementRules.same(record, body)) {
                throw IllegalStateException("保存回执尚未确认，请读取核对，暂不重复新增")
            }
            confirmMirror(record)
            finish(token, intent)
        } catch (error: Exception) {
            // A rejected save is dropped from the pending ledger.
            if (token == owner() && (error is MobileLibraryRejected || (error is MobileSocialHTTPError && error.rejected))) {
                ledger.pending.remove(intent)
            }
            throw error
        }
    }

    private suspend fun findInPages(token: String, body: JsonObject): JsonObject? {
        var page = 1
        while (true) {
            val start = MobileOverview.day(MobileOverview.timestamp(body.text("startTime"))!!)
            val end = MobileOverview.day(MobileOverview.timestamp(body.text("endTime"))!!)
            val window = RecordQueryWindow.resolve(start, end, overlap = false)
            val path = "/records?startDate=${URLEncoder.encode(window.first, "UTF-8")}&endDate=${URLEncoder.encode(window.second, "UTF-8")}&limit=500&page=$page"
            val response = saveCall(token, path)
            if (!response.has("records") || !response["records"].isJsonArray) {
                throw IllegalStateException("记录暂未核对成功")
            }
            response.rows("records").firstOrNull { MobileSupplementRules.same(it, body) }?.let { return it }
            val pages = response.child("pagination")["pages"].libNumber()?.toInt()
                ?: throw IllegalStateException("分页信息未确认，暂不重复新增")
            // With pages = 3 the loop reads pages 1, 2 and 3, then returns null; a count of 0 or 1
            // stops after the first page.
            if (pages !in 0..1000) throw IllegalStateException("记录尚未完整核对，暂不重复新增")
            if (page >= pages) return null
            page += 1
        }
    }

    private suspend fun confirmMirror(record: JsonObject) {
        // An API that is not a mirror skips confirmation.
        val mirror = api as? MobileSupplementMirror ?: return
        mirror.confirmed(record)
    }

    private fun finish(token: String, intent: String) {
        // The owner is checked before the ledger changes, so a stale owner's result is never
        // marked done.
        if (token != owner()) throw CancellationException()
        ledger.pending.remove(intent)
        ledger.done.add(intent)
    }

    private suspend fun saveCall(token: String, path: String, method: String = "GET", body: JsonObject? = null): JsonObject {
        if (token != owner()) throw CancellationException()
        val response = api.call(path, method, body)
        // Checking again after the call discards responses that arrive after the owner has
        // changed.
        if (token != owner()) throw CancellationException()
        return MobileLibraryRules.data(response)
    }
}
