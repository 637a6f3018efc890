/*
 * Stand-in backend, quick buttons: list (at most 8), create, edit, delete, and a quick record made
 * from a button on a given day (a span past midnight ends the next day), kept per account.
 */
package com.almevio.stub

import com.google.gson.JsonObject
import java.time.LocalDate
import java.time.LocalTime

object QuickButtonsModule : StubModule {
    private const val LIMIT = 8

    override fun register(server: StubServer) {
        server.get("quick-buttons") { call ->
            val buttons = call.user().table("quick_buttons").sortedBy { it.get("sortOrder").asInt }
            Reply.ok(JsonObject().apply {
                add("buttons", StubServer.gson.toJsonTree(buttons))
                addProperty("limit", LIMIT)
                addProperty("count", buttons.size)
            })
        }
        server.post("quick-buttons") { call ->
            val account = call.user()
            val buttons = account.table("quick_buttons")
            if (buttons.size >= LIMIT) throw Reply.Failure(400, "快捷按钮最多 $LIMIT 个", "LIMIT")
            val row = JsonObject().apply {
                addProperty("id", server.store.nextId())
                addProperty("userId", account.id)
                addProperty("sortOrder", (buttons.maxOfOrNull { it.get("sortOrder").asInt } ?: -1) + 1)
                addProperty("rating", 0)
                addProperty("createdAt", Rows.now())
            }
            buttons += check(Rows.merge(row, call.body, "id", "userId"))
            Reply.ok(row)
        }
        server.put("quick-buttons/{id}") { call ->
            val row = Rows.find(call.user().table("quick_buttons"), call.params["id"], "快捷按钮")
            Reply.ok(check(Rows.merge(row, call.body, "id", "userId")))
        }
        server.delete("quick-buttons/{id}") { call ->
            val buttons = call.user().table("quick_buttons")
            buttons.remove(Rows.find(buttons, call.params["id"], "快捷按钮"))
            Reply.ok(null, "快捷按钮已删除")
        }
        server.post("quick-buttons/{id}/record") { call ->
            val account = call.user()
            val button = Rows.find(account.table("quick_buttons"), call.params["id"], "快捷按钮")
            val day = LocalDate.parse(call.str("date") ?: Rows.today())
            val start = LocalTime.parse(Rows.text(button, "startTime"))
            val end = LocalTime.parse(Rows.text(button, "endTime"))
            val startAt = day.atTime(start).atZone(Rows.zone).toOffsetDateTime()
            val endAt = (if (end <= start) day.plusDays(1) else day).atTime(end).atZone(Rows.zone).toOffsetDateTime()
            val body = JsonObject().apply {
                addProperty("startTime", startAt.toString())
                addProperty("endTime", endAt.toString())
                addProperty("content", Rows.text(button, "name"))
                add("tags", button.get("tags"))
                button.get("rating")?.let { add("rating", it) }
            }
            Reply.ok(RecordsModule.create(server, account, body))
        }
    }

    private fun check(row: JsonObject): JsonObject {
        if (Rows.text(row, "name").isNullOrBlank()) throw Reply.Failure(400, "名称不能为空", "VALIDATION")
        // A button without a time range (useTimeRange false) starts a timer instead and has no times.
        if (row.get("useTimeRange")?.takeUnless { it.isJsonNull }?.asBoolean == false) return row
        listOf("startTime", "endTime").forEach { field ->
            if (runCatching { LocalTime.parse(Rows.text(row, field)) }.isFailure) throw Reply.Failure(400, "时间格式应为 HH:mm", "VALIDATION")
        }
        return row
    }
}
