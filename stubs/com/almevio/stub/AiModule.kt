/*
 * Stand-in backend, AI endpoints: a plain stand-in that derives each answer from the input it is
 * sent (no model): voice text parsed for a time span and "#tags", a day summary and a period
 * report counted from the records, a dictated review split into paragraphs. Accounts are unpaid,
 * so each kind has 5 free uses a month, reported as quotaInfo.
 */
package com.almevio.stub

import com.google.gson.JsonObject
import java.time.Duration
import java.time.LocalDate
import java.time.OffsetDateTime
import java.time.YearMonth

object AiModule : StubModule {
    const val FREE_PER_MONTH = 5

    override fun register(server: StubServer) {
        server.post("ai/parse-voice") { call ->
            val text = call.str("voiceText")?.trim().orEmpty()
            if (text.isEmpty()) throw Reply.Failure(400, "语音内容为空", "VALIDATION")
            val now = call.str("currentTime")?.let { runCatching { OffsetDateTime.parse(it) }.getOrNull() }
                ?: OffsetDateTime.now(Rows.zone)
            val span = Regex("(\\d{1,2})[:：点](\\d{2})?\\s*[-~到至]\\s*(\\d{1,2})[:：点](\\d{2})?").find(text)
            val (start, end) = if (span != null) {
                val (h1, m1, h2, m2) = span.destructured
                val s = now.withHour(h1.toInt()).withMinute(m1.ifEmpty { "0" }.toInt()).withSecond(0).withNano(0)
                val e = now.withHour(h2.toInt()).withMinute(m2.ifEmpty { "0" }.toInt()).withSecond(0).withNano(0)
                s to (if (e <= s) e.plusDays(1) else e)
            } else {
                now.minusHours(1).withSecond(0).withNano(0) to now.withSecond(0).withNano(0)
            }
            val tags = Regex("#([\\u4e00-\\u9fa5\\w/]+)").findAll(text).map { it.groupValues[1] }.toList()
            val content = text.replace(span?.value ?: "\u0000", "").replace(Regex("#[\\u4e00-\\u9fa5\\w/]+"), "").trim()
            Reply.ok(JsonObject().apply {
                addProperty("startTime", start.toString())
                addProperty("endTime", end.toString())
                addProperty("content", content.ifEmpty { text })
                add("tags", Rows.array(tags))
                addProperty("confidence", if (span != null) 0.9 else 0.5)
                addProperty("correctedText", text)
                addProperty("tokensUsed", text.length)
                addProperty("cost", 0)
            })
        }
        server.post("ai/generate-daily-summary") { call ->
            val quota = use(call.user(), "summary")
            val records = call.body.getAsJsonArray("records")?.map { it.asJsonObject }.orEmpty()
            if (records.isEmpty()) throw Reply.Failure(400, "当天暂无时间记录", "VALIDATION")
            Reply.ok(JsonObject().apply {
                addProperty("summary", summary("${call.str("date").orEmpty()} ", records))
                add("quotaInfo", quota)
            })
        }
        server.post("ai/organize-voice-review") { call ->
            val text = call.str("voiceText")?.trim().orEmpty()
            if (text.isEmpty()) throw Reply.Failure(400, "语音内容为空", "VALIDATION")
            val quota = use(call.user(), "voice")
            val sentences = text.split(Regex("(?<=[。！？!?])|\\n")).map { it.trim() }.filter { it.isNotEmpty() }
            Reply.ok(JsonObject().apply {
                addProperty("organizedContent", sentences.joinToString("") { "<p>$it</p>" })
                addProperty("wordCount", text.count { !it.isWhitespace() })
                add("quotaInfo", quota)
            })
        }
        server.post("analytics/ai-report") { call ->
            val account = call.user()
            val from = call.str("startDate").orEmpty()
            val to = call.str("endDate").orEmpty()
            val records = account.table("records").filter { Rows.text(it, "date").orEmpty() in from..to }
            if (records.isEmpty()) throw Reply.Failure(400, "所选时间段暂无记录", "VALIDATION")
            val quota = use(account, "analysis")
            Reply.ok(JsonObject().apply {
                addProperty("report", summary("$from 至 $to ", records))
                add("quotaInfo", quota)
            })
        }
    }

    /** "<period>共 N 条记录，合计 H 小时。" followed by the hours of the three largest tags. */
    private fun summary(period: String, records: List<JsonObject>): String {
        val hours = records.map { row ->
            val start = Rows.instant(Rows.text(row, "startTime"))
            val end = Rows.instant(Rows.text(row, "endTime"))
            row to if (start != null && end != null) Duration.between(start, end).toMinutes() / 60.0 else 0.0
        }
        val byTag = hours.flatMap { (row, h) -> Rows.strings(row.get("tags")).ifEmpty { listOf("未分类") }.map { it to h } }
            .groupBy({ it.first }, { it.second }).mapValues { it.value.sum() }
            .entries.sortedByDescending { it.value }.take(3)
        return "${period}共 ${records.size} 条记录，合计 ${"%.1f".format(hours.sumOf { it.second })} 小时。" +
            byTag.joinToString("，", prefix = "主要投入：") { "${it.key} ${"%.1f".format(it.value)} 小时" } + "。"
    }

    /** Counts one use of [kind] this month; refuses once the free uses are spent. */
    /** This month's uses of one kind ("summary", "voice", "analysis") by [account]. */
    fun used(account: Account, kind: String): Int {
        val month = YearMonth.from(LocalDate.now(Rows.zone)).toString()
        return account.table("ai_usage").count { Rows.text(it, "kind") == kind && Rows.text(it, "month") == month }
    }

    private fun use(account: Account, kind: String): JsonObject {
        val month = YearMonth.from(LocalDate.now(Rows.zone)).toString()
        val uses = account.table("ai_usage")
        val used = used(account, kind)
        if (used >= FREE_PER_MONTH) throw Reply.Failure(403, "本月免费次数已用完，开通会员可无限使用", "QUOTA_EXCEEDED")
        uses += JsonObject().apply {
            addProperty("kind", kind)
            addProperty("month", month)
        }
        return JsonObject().apply {
            addProperty("used", used + 1)
            addProperty("total", FREE_PER_MONTH)
            addProperty("remaining", FREE_PER_MONTH - used - 1)
            addProperty("isPaidUser", false)
        }
    }
}
