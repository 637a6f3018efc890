/*
 * Stand-in backend, sharing: a poster preview (time bill or recording streak) computed from the
 * account's stored records for the asked period and time zone, kept under a one-off token, and a
 * share published from that token (its id; the published snapshot is stored per account).
 */
package com.almevio.stub

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.time.Duration
import java.time.LocalDate
import java.time.ZoneId
import java.util.UUID

object PromotionModule : StubModule {
    override fun register(server: StubServer) {
        server.post("promotion/previews") { call ->
            val account = call.user()
            val kind = call.str("kind")
            val period = call.str("period").orEmpty()
            val zone = runCatching { ZoneId.of(call.str("timezone")) }.getOrNull()
                ?: throw Reply.Failure(400, "时区无效", "VALIDATION")
            if (kind != "bill" && kind != "streak") throw Reply.Failure(400, "分享类型无效", "VALIDATION")
            val today = LocalDate.now(zone)
            val (start, end) = when (period) {
                "today" -> today to today
                "yesterday" -> today.minusDays(1) to today.minusDays(1)
                "week" -> today.minusDays(today.dayOfWeek.value - 1L) to today
                "month" -> today.withDayOfMonth(1) to today
                "year" -> today.withDayOfYear(1) to today
                else -> throw Reply.Failure(400, "时间范围无效", "VALIDATION")
            }
            val records = account.table("records").mapNotNull { row ->
                val from = Rows.instant(Rows.text(row, "startTime")) ?: return@mapNotNull null
                val to = Rows.instant(Rows.text(row, "endTime")) ?: from
                Triple(from.atZone(zone).toLocalDate(), Duration.between(from, to).toMinutes().toInt(), Rows.strings(row.get("tags")).firstOrNull() ?: "other")
            }
            val inRange = records.filter { it.first in start..end }
            val days = records.map { it.first }.toSet()
            var streak = 0
            while (today.minusDays(streak.toLong()) in days) streak++
            // Nothing to show: the preview is empty (data null).
            if (if (kind == "bill") inRange.isEmpty() else days.isEmpty()) return@post Reply.ok(null)
            val total = inRange.sumOf { it.second }
            val snapshot = JsonObject().apply {
                addProperty("kind", kind)
                addProperty("period", period)
                addProperty("palette", call.str("palette"))
                addProperty("start", start.toString())
                addProperty("end", end.toString())
                addProperty("totalMinutes", total)
                add("categories", JsonArray().apply {
                    inRange.groupBy { it.third }.mapValues { (_, v) -> v.sumOf { it.second } }.entries.sortedByDescending { it.value }.forEach { (id, minutes) ->
                        add(JsonObject().apply { addProperty("id", id); addProperty("percent", if (total > 0) minutes * 100 / total else 0) })
                    }
                })
                addProperty("currentDays", streak)
                addProperty("totalDays", days.size)
                if (call.body.get("includeFootprint")?.asBoolean == true) add("footprint", JsonObject().apply {
                    addProperty("period", period)
                    addProperty("start", start.toString())
                    addProperty("end", end.toString())
                    addProperty("activity", generateSequence(start) { it.plusDays(1) }.takeWhile { it <= end }.joinToString("") { if (it in days) "1" else "0" })
                })
            }
            val token = UUID.randomUUID().toString()
            account.table("promotion_previews") += JsonObject().apply { addProperty("id", server.store.nextId()); addProperty("token", token); add("snapshot", snapshot) }
            Reply.ok(JsonObject().apply { addProperty("token", token); add("snapshot", snapshot) })
        }
        server.post("promotion/shares") { call ->
            val account = call.user()
            val preview = account.table("promotion_previews").firstOrNull { Rows.text(it, "token") == call.str("token") }
                ?: throw Reply.Failure(404, "预览已失效，请重新生成", "NOT_FOUND")
            val share = JsonObject().apply {
                addProperty("id", UUID.randomUUID().toString().take(12))
                add("snapshot", preview.get("snapshot"))
                addProperty("createdAt", Rows.now())
            }
            account.table("promotion_shares") += share
            Reply.ok(JsonObject().apply { addProperty("id", share.get("id").asString) })
        }
    }
}
