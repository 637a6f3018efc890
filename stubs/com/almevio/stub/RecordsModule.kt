/*
 * Stand-in backend, time records: list by time window (overlapping or starting in it) with
 * pagination, search (text, days, tags, linked todo), one record, create (single, batch, calendar
 * import), update, delete, and statistics computed from the stored records. Image upload
 * (upload/image) is served by CommunityModule for every caller.
 */
package com.almevio.stub

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.time.Duration

object RecordsModule : StubModule {
    override fun register(server: StubServer) {
        server.get("records") { call ->
            val from = Rows.instant(call.query["startDate"])
            val to = Rows.instant(call.query["endDate"])
            val overlap = call.query["overlap"] == "true"
            val rows = sorted(call.user().table("records")).filter { row ->
                val start = Rows.instant(Rows.text(row, "startTime")) ?: return@filter false
                val end = Rows.instant(Rows.text(row, "endTime")) ?: start
                if (overlap) (to == null || start < to) && (from == null || end > from)
                else (from == null || start >= from) && (to == null || start <= to)
            }
            val (page, pagination) = Rows.page(rows, call.query["page"]?.toIntOrNull() ?: 1, call.query["limit"]?.toIntOrNull() ?: 50)
            Reply.ok(JsonObject().apply {
                add("records", StubServer.gson.toJsonTree(page))
                add("pagination", pagination)
            })
        }
        server.get("records/search") { call ->
            val q = call.query["q"]?.trim().orEmpty()
            val fromDay = call.query["dateFrom"]?.let { Rows.instant(it) }?.let(Rows::day)
            val toDay = call.query["dateTo"]?.let { Rows.instant(it) }?.let(Rows::day)
            val tags = Rows.strings(call.query["tags"]?.let { com.google.gson.JsonPrimitive(it) })
            val todoId = call.query["todoId"]
            val rows = sorted(call.user().table("records")).filter { row ->
                val day = Rows.text(row, "date").orEmpty()
                (q.isEmpty() || Rows.text(row, "content").orEmpty().contains(q, ignoreCase = true)) &&
                    (fromDay == null || day >= fromDay) && (toDay == null || day <= toDay) &&
                    (tags.isEmpty() || Rows.strings(row.get("tags")).any { tag -> tags.any { tag == it || tag.startsWith("$it/") } }) &&
                    (todoId == null || row.get("todoId")?.takeUnless { it.isJsonNull }?.asInt?.toString() == todoId)
            }
            val size = call.query["pageSize"]?.toIntOrNull() ?: call.query["limit"]?.toIntOrNull() ?: 50
            val number = call.query["page"]?.toIntOrNull() ?: 1
            val (page, pagination) = Rows.page(rows, number, size)
            Reply.ok(JsonObject().apply {
                add("records", StubServer.gson.toJsonTree(page))
                add("pagination", pagination)
                addProperty("total", rows.size)
                addProperty("page", number)
                addProperty("pageSize", size)
                addProperty("hasMore", number * size < rows.size)
                // The 时间轴 search asks for the hits' total time, in seconds (durations are hours).
                if (call.query["includeSummary"] == "true") add("summary", JsonObject().apply { addProperty("totalDuration", rows.sumOf { it.get("duration")?.asDouble ?: 0.0 } * 3600) })
            })
        }
        server.get("records/statistics") { call ->
            val records = call.user().table("records")
            Reply.ok(JsonObject().apply {
                addProperty("totalRecords", records.size)
                addProperty("totalUniqueTags", records.flatMap { Rows.strings(it.get("tags")) }.distinct().size)
                addProperty("activeDays", records.mapNotNull { Rows.text(it, "date") }.distinct().size)
                addProperty("totalDuration", records.sumOf { it.get("duration")?.asDouble ?: 0.0 })
                // Minutes per tag (stored durations are hours), as the tag library reads them.
                add("tagStats", JsonObject().apply {
                    records.flatMap { row -> Rows.strings(row.get("tags")).map { it to (row.get("duration")?.asDouble ?: 0.0) } }
                        .groupBy({ it.first }, { it.second }).forEach { (tag, hours) -> addProperty(tag, hours.sum() * 60) }
                })
            })
        }
        server.get("records/{id}") { call ->
            Reply.ok(JsonObject().apply { add("record", Rows.find(call.user().table("records"), call.params["id"], "记录")) })
        }
        server.post("records") { call ->
            Reply.ok(JsonObject().apply { add("record", create(server, call.user(), call.body)) })
        }
        server.post("records/batch") { call ->
            val items = JsonParser.parseString(String(call.bytes, Charsets.UTF_8))
            val list = if (items.isJsonArray) items.asJsonArray else items.asJsonObject.getAsJsonArray("records")
            val account = call.user()
            val created = list.map { create(server, account, it.asJsonObject) }
            Reply.ok(JsonObject().apply { add("records", StubServer.gson.toJsonTree(created)) })
        }
        server.post("records/import") { call ->
            val account = call.user()
            val skip = call.body.get("skipDuplicates")?.asBoolean ?: true
            var imported = 0
            var skipped = 0
            call.body.getAsJsonArray("records")?.forEach { item ->
                val row = item.asJsonObject
                val duplicate = account.table("records").any { r ->
                    listOf("startTime", "endTime", "content").all { Rows.instant(Rows.text(r, it)) == Rows.instant(Rows.text(row, it)) || Rows.text(r, it) == Rows.text(row, it) }
                }
                if (skip && duplicate) skipped++ else {
                    if (!row.has("importSource")) call.str("importSource")?.let { row.addProperty("importSource", it) }
                    create(server, account, row)
                    imported++
                }
            }
            Reply.ok(JsonObject().apply {
                addProperty("imported", imported)
                addProperty("skipped", skipped)
            })
        }
        server.put("records/{id}") { call ->
            val row = Rows.find(call.user().table("records"), call.params["id"], "记录")
            Rows.merge(row, call.body, "id", "userId")
            derive(row)
            Reply.ok(JsonObject().apply { add("record", row) })
        }
        server.delete("records/{id}") { call ->
            val records = call.user().table("records")
            records.remove(Rows.find(records, call.params["id"], "记录"))
            Reply.ok(null, "记录已删除")
        }
    }

    private fun sorted(records: List<JsonObject>): List<JsonObject> =
        records.sortedBy { Rows.instant(Rows.text(it, "startTime")) }

    /** Stores a record from a request row (tags, tag paths, the second tags of a linked todo). */
    fun create(server: StubServer, account: Account, body: JsonObject): JsonObject {
        val start = Rows.instant(body.get("startTime")?.takeUnless { it.isJsonNull }?.asString)
            ?: throw Reply.Failure(400, "开始时间无效", "VALIDATION")
        val end = Rows.instant(body.get("endTime")?.takeUnless { it.isJsonNull }?.asString) ?: start
        if (end < start) throw Reply.Failure(400, "结束时间不能早于开始时间", "VALIDATION")
        val row = JsonObject().apply {
            addProperty("id", server.store.nextId())
            addProperty("userId", account.id)
            addProperty("content", "")
            add("images", JsonArray())
            add("rating", JsonNull.INSTANCE)
            add("todoId", JsonNull.INSTANCE)
            add("importSource", JsonNull.INSTANCE)
            addProperty("createdAt", Rows.now())
        }
        Rows.merge(row, body, "id", "userId", "tagPaths", "secondTags", "originalText")
        val tags = (Rows.strings(body.get("tags")) + Rows.strings(body.get("secondTags"))).distinct()
        row.add("tags", Rows.array(tags))
        val paths: JsonElement? = body.get("tagPaths")
        row.add("hierarchicalTags", if (paths != null && paths.isJsonArray) paths else JsonArray())
        derive(row)
        account.table("records") += row
        return row
    }

    /** The day (of the start, server zone) and duration in hours follow from the times. */
    private fun derive(row: JsonObject) {
        val start = Rows.instant(Rows.text(row, "startTime")) ?: return
        val end = Rows.instant(Rows.text(row, "endTime")) ?: start
        row.addProperty("date", Rows.day(start))
        row.addProperty("duration", Duration.between(start, end).toMinutes() / 60.0)
    }
}
