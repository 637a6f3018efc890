/*
 * Stand-in backend, weekly journals (周记): one week's journal (an empty draft when none is
 * stored) with facts counted from that week's reviews, records and completed todos; the list;
 * save, publish, unlock and delete, kept per account. The AI draft is a plain stand-in built from
 * the week's record texts; accounts are unpaid, so only the first draft is free.
 */
package com.almevio.stub

import com.google.gson.JsonObject
import java.time.LocalDate

object WeeklyJournalsModule : StubModule {
    override fun register(server: StubServer) {
        server.get("weekly-journals") { call ->
            Reply.ok(call.user().table("weekly_journals").sortedByDescending { Rows.text(it, "weekStart") }.map { row ->
                val plain = DailyReviewsModule.plain(Rows.text(row, "content").orEmpty())
                row.deepCopy().apply {
                    addProperty("excerpt", plain.take(60))
                    addProperty("wordCount", plain.count { !it.isWhitespace() })
                }
            })
        }
        server.get("weekly-journals/{week}") { call -> Reply.ok(view(call, find(call) ?: JsonObject().apply { addProperty("weekStart", week(call)) })) }
        server.put("weekly-journals/{week}") { call ->
            val row = find(call) ?: JsonObject().apply {
                addProperty("weekStart", week(call))
                addProperty("status", "draft")
                call.user().table("weekly_journals") += this
            }
            if (Rows.text(row, "status") == "published") throw Reply.Failure(409, "周记已发布锁定，请先解锁", "LOCKED")
            Rows.merge(row, call.body, "weekStart", "status")
            Reply.ok(view(call, row))
        }
        server.post("weekly-journals/{week}/publish") { call ->
            val row = find(call) ?: JsonObject().apply {
                addProperty("weekStart", week(call))
                call.user().table("weekly_journals") += this
            }
            Rows.merge(row, call.body, "weekStart", "status")
            if (Rows.text(row, "content").isNullOrBlank()) throw Reply.Failure(400, "周记内容为空", "VALIDATION")
            row.addProperty("status", "published")
            Reply.ok(view(call, row))
        }
        server.post("weekly-journals/{week}/unlock") { call ->
            val row = find(call) ?: throw Reply.Failure(404, "周记不存在", "NOT_FOUND")
            row.addProperty("status", "draft")
            Reply.ok(view(call, row))
        }
        server.delete("weekly-journals/{week}") { call ->
            call.user().table("weekly_journals").removeAll { Rows.text(it, "weekStart") == week(call) }
            Reply.ok(null, "周记已删除")
        }
        server.get("ai/weekly-journal-draft") { call ->
            val account = call.user()
            val used = account.table("weekly_ai_drafts")
            if (used.isNotEmpty()) throw Reply.Failure(403, "免费版首篇 AI 周记体验已用完，升级会员不限次数生成。", "VIP_REQUIRED")
            val start = LocalDate.parse(call.query["weekStart"].orEmpty())
            val texts = weekRecords(account, start).mapNotNull { Rows.text(it, "content")?.trim()?.takeIf(String::isNotEmpty) }
            used += JsonObject().apply { addProperty("weekStart", start.toString()) }
            Reply.ok(JsonObject().apply {
                addProperty("theme", if (texts.isEmpty()) "安静的一周" else "忙碌的一周：${texts.first()}")
                addProperty("draft", if (texts.isEmpty()) "这一周没有记录。" else "这一周记录了 ${texts.size} 件事：\n" + texts.joinToString("\n"))
                addProperty("firstFreeTrialUsed", true)
            })
        }
    }

    private fun week(call: Call): String = call.params["week"].orEmpty()

    private fun find(call: Call): JsonObject? = call.user().table("weekly_journals").firstOrNull { Rows.text(it, "weekStart") == week(call) }

    private fun weekRecords(account: Account, start: LocalDate): List<JsonObject> = account.table("records").filter { row ->
        val day = Rows.instant(Rows.text(row, "startTime"))?.let { LocalDate.parse(Rows.day(it)) }
        day != null && !day.isBefore(start) && day.isBefore(start.plusDays(7))
    }

    /** The stored row with this week's facts. */
    private fun view(call: Call, row: JsonObject): JsonObject {
        val account = call.user()
        val start = LocalDate.parse(week(call))
        val days = (0L until 7L).map { start.plusDays(it).toString() }
        return row.deepCopy().apply {
            add("factSnapshot", JsonObject().apply {
                addProperty("diaryCoverDays", account.table("daily_reviews").count { Rows.text(it, "date") in days })
                addProperty("recordCount", weekRecords(account, start).size)
                addProperty("todoCompleted", account.table("todos").count { todo ->
                    Rows.text(todo, "status") == "completed" && Rows.text(todo, "taskDate")?.take(10) in days
                })
            })
        }
    }
}
