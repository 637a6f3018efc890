/*
 * Stand-in backend, AI helpers of the daily review: organizing a voice transcript and summarizing
 * a day's records. Plain stand-ins that build their text from the input; each answer carries the
 * quota info. Membership answers unpaid, so every account has 5 free uses of each per month and
 * is refused after that (403, QUOTA_EXCEEDED).
 */
package com.almevio.stub

import com.google.gson.JsonObject
import java.time.Duration
import java.time.OffsetDateTime
import java.time.YearMonth

object AiReviewModule : StubModule {
    const val FREE_PER_MONTH = 5

    override fun register(server: StubServer) {
        server.post("ai/organize-voice-review") { call ->
            val text = call.str("voiceText").orEmpty().trim()
            if (text.isEmpty()) return@post Reply.fail(400, "语音内容为空")
            val quota = use(call.user(), "voice")
            val organized = text.split(Regex("[。！？!?；;\\n]+")).map { it.trim() }.filter { it.isNotEmpty() }
                .joinToString("\n") { "• $it" }
            Reply.ok(mapOf("organizedContent" to organized, "quotaInfo" to quota, "wordCount" to organized.length))
        }
        server.post("ai/generate-daily-summary") { call ->
            val records = call.body.getAsJsonArray("records")?.map { it.asJsonObject }.orEmpty()
            if (records.isEmpty()) return@post Reply.fail(400, "当天暂无时间记录")
            val quota = use(call.user(), "summary")
            val minutes = records.sumOf { minutes(it) }
            val tags = records.flatMap { r -> r.getAsJsonArray("tags")?.map { it.asString }.orEmpty() }
                .groupingBy { it }.eachCount().entries.sortedByDescending { it.value }.map { it.key }
            val summary = buildString {
                append("## ${call.str("date")} 总结\n")
                append("今天共记录 **${records.size}** 条，合计 ${minutes / 60} 小时 ${minutes % 60} 分钟。\n")
                if (tags.isNotEmpty()) append("主要标签：${tags.take(3).joinToString("、")}\n")
                records.forEach { append("- ${it.get("content")?.takeUnless { c -> c.isJsonNull }?.asString.orEmpty()}\n") }
            }
            Reply.ok(mapOf("summary" to summary, "quotaInfo" to quota))
        }
    }

    /** Counts one use of [kind] this month, refusing past the free quota. */
    private fun use(account: Account, kind: String): Map<String, Any> = synchronized(account) {
        val month = YearMonth.now().toString()
        val usage = account.table("ai_usage")
        val row = usage.firstOrNull { it.get("kind").asString == kind && it.get("month").asString == month }
            ?: JsonObject().apply { addProperty("kind", kind); addProperty("month", month); addProperty("used", 0) }.also { usage += it }
        val used = row.get("used").asInt
        if (used >= FREE_PER_MONTH) throw Reply.Failure(403, "本月免费 AI 次数已用完，开通会员可无限使用", "QUOTA_EXCEEDED")
        row.addProperty("used", used + 1)
        mapOf("used" to used + 1, "total" to FREE_PER_MONTH, "remaining" to FREE_PER_MONTH - used - 1, "isPaidUser" to false)
    }

    private fun minutes(record: JsonObject): Long = runCatching {
        Duration.between(OffsetDateTime.parse(record.get("startTime").asString), OffsetDateTime.parse(record.get("endTime").asString)).toMinutes()
    }.getOrDefault(0L).coerceAtLeast(0L)
}
