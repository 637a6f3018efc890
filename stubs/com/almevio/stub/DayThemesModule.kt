/*
 * Stand-in backend, day themes (one title per day): read one day (bare object, 404 when unset),
 * a range as a bare object keyed by day, set and clear, kept per account.
 */
package com.almevio.stub

import com.google.gson.JsonNull
import com.google.gson.JsonObject

object DayThemesModule : StubModule {
    override fun register(server: StubServer) {
        server.get("day-themes/range/{start}/{end}") { call ->
            val start = call.params["start"].orEmpty()
            val end = call.params["end"].orEmpty()
            val themes = JsonObject()
            call.user().table("day_themes").filter { Rows.text(it, "date").orEmpty() in start..end }
                .sortedBy { Rows.text(it, "date") }
                .forEach { themes.add(Rows.text(it, "date"), it) }
            Reply(200, themes)
        }
        server.get("day-themes/{date}") { call ->
            val row = call.user().table("day_themes").firstOrNull { Rows.text(it, "date") == call.params["date"] }
                ?: throw Reply.Failure(404, "当日主题不存在", "NOT_FOUND")
            Reply(200, row)
        }
        server.put("day-themes/{date}") { call ->
            val themes = call.user().table("day_themes")
            val date = call.params["date"].orEmpty()
            val row = themes.firstOrNull { Rows.text(it, "date") == date } ?: JsonObject().apply {
                addProperty("id", server.store.nextId())
                addProperty("date", date)
                add("level", JsonNull.INSTANCE)
                addProperty("is_ai_generated", false)
                addProperty("is_auto_generated", false)
                themes += this
            }
            Rows.merge(row, call.body, "id", "date")
            Reply(200, row)
        }
        server.delete("day-themes/{date}") { call ->
            call.user().table("day_themes").removeAll { Rows.text(it, "date") == call.params["date"] }
            Reply.ok(null, "主题已删除")
        }
    }
}
