/*
 * Saves a quick button as a supplementary record for a given day without creating a duplicate when
 * a copy already exists. save builds the record body and takes a gate ticket keyed by that body
 * and the account. It then pages through the day's records, and only if none matches does it hand
 * the body to MobileSupplementEngine with a reusable intent id. Every exit reports the outcome to
 * the gate.
 */
package com.almevio.android.ui.workspace

import com.almevio.android.data.model.QuickButton
import com.almevio.android.network.RecordQueryWindow
import com.almevio.android.ui.me.MobileOverview
import java.net.URLEncoder
import java.util.UUID
import java.util.concurrent.CancellationException

class MobileQuickRecorder(
    private val api: MobileLibraryAPI,
    private val gate: MobileQuickRecordGate = MobileQuickRecordGate(),
    private val owner: () -> String?
) {
    private val ledger = MobileSupplementLedger()
    private val intents = mutableMapOf<String, String>()

    suspend fun save(button: QuickButton, day: String) {
        // A missing or blank owner aborts as a cancellation, before any gate ticket is taken.
        val account = owner()?.takeIf { it.isNotBlank() } ?: throw CancellationException()
        require(button.useTimeRange != false && button.startTime.isNotBlank() && button.endTime.isNotBlank()) {
            "请先选择这条补录的时间"
        }
        val range = MobileRecordTimeRules.range(day, button.startTime, button.endTime)
        val body = MobileSupplementRules.body(
            range.first,
            range.second,
            button.name,
            button.tags,
            button.rating.coerceIn(0, 5),
            emptyList(),
            null
        )
        // The body's text form is both the gate key and part of the intent key, so saves with
        // identical fields share both.
        val key = body.toString()
        // A null ticket means the gate refused this key for this account, so nothing is fetched.
        val ticket = gate.begin(key, account) ?: error("这条正在保存或刚记下，请刷新查看")
        var definiteMiss = false
        try {
            val window = RecordQueryWindow.resolve(
                start = day,
                end = MobileOverview.day(range.second),
                overlap = false
            )
            val start = URLEncoder.encode(window.first, "UTF-8")
            val end = URLEncoder.encode(window.second, "UTF-8")
            // Walk every page of the day's records looking for an already saved copy.
            var page = 1
            while (true) {
                // Checking the owner before and after each request makes an account switch
                // mid-walk cancel instead of matching or saving under the old account.
                if (owner() != account) throw CancellationException()
                val data = MobileLibraryRules.data(
                    api.call("/records?startDate=$start&endDate=$end&limit=500&page=$page")
                )
                if (owner() != account) throw CancellationException()
                if (data["records"]?.isJsonArray != true) {
                    error("记录暂未核对成功，请刷新后重试")
                }
                if (rows(data, "records").any { MobileSupplementRules.same(it, body) }) {
                    gate.finish(ticket, true, owner())
                    return
                }
                val pagination = child(data, "pagination")
                val pages = count(pagination, "pages").coerceAtLeast(1)
                // A page count above 1,000 stops the walk with an error rather than continuing.
                if (pages > 1_000) error("记录过多，请在完整录入中核对")
                if (page >= pages) break
                page += 1
            }
            // A failed save leaves the intent id in this map, so a retry of the same body by the
            // same account reuses it.
            val intent = intents["$account:$key"] ?: UUID.randomUUID().toString().also {
                intents["$account:$key"] = it
            }
            MobileSupplementEngine(api, owner, ledger).save(body, intent)
            definiteMiss = true
            intents.remove("$account:$key")
            gate.finish(ticket, true, owner())
        } catch (error: Throwable) {
            // definiteMiss is still false here unless the engine's save returned, so the gate is
            // told the outcome is unconfirmed.
            gate.finish(ticket, definiteMiss, owner())
            throw error
        }
    }
}
