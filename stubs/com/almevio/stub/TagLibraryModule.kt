/*
 * Stand-in backend, the tag library's own requests: a tag's chronicle (tag-details: its records or
 * todos, newest first, paged by "before", with a summary; a non-member gets a locked preview of
 * three), and the tag advisor's AI stand-ins, each derived from what it is sent: the coach
 * (ai/tags/coach: a root tag whose name also stands as a child elsewhere is merged into that child,
 * a lone root tag is moved under the biggest root), the starter tree (one root per chosen role) and
 * the ask (existing tags named in the question; members only).
 */
package com.almevio.stub

import com.google.gson.JsonArray
import com.google.gson.JsonObject

/**
 * Answers four tag endpoints from the signed-in account's rows, and treats an account as a member
 * only when an installed SubscriptionModule.billing reports isActive true. In tag-details, a row
 * matches the tag itself or any path under it, and month and before filter only the returned
 * items, while the records summary covers every matching row. Non-members get at most three items
 * and no next cursor. Members get twenty, with next set to the last item's time when more remain.
 * The ask endpoint refuses non-members with a 403.
 */
object TagLibraryModule : StubModule {
    private const val PAGE = 20

    private fun member(account: Account) = SubscriptionModule.billing?.subscription(account)?.get("isActive")?.asBoolean == true

    override fun register(server: StubServer) {
        server.get("tag-details") { call ->
            val account = call.user()
            val tag = call.query["tag"].orEmpty()
            val kind = call.query["kind"] ?: "records"
            fun tagged(row: JsonObject) = Rows.strings(row.get("tags")).any { it == tag || it.startsWith("$tag/") }
            val time = if (kind == "records") "startTime" else "createdAt"
            val all = account.table(kind).filter(::tagged).sortedByDescending { Rows.instant(Rows.text(it, time)) }
            val month = call.query["month"]
            val rows = all.filter { month == null || Rows.instant(Rows.text(it, time))?.let(Rows::day)?.startsWith(month) == true }
                .filter { row -> call.query["before"]?.let { Rows.instant(Rows.text(row, time))!! < Rows.instant(it)!! } ?: true }
            val locked = !member(account)
            val page = rows.take(if (locked) 3 else PAGE)
            Reply.ok(JsonObject().apply {
                addProperty("locked", locked)
                addProperty("preview", locked)
                add("items", StubServer.gson.toJsonTree(page))
                if (!locked && rows.size > PAGE) addProperty("next", Rows.text(page.last(), time))
                if (kind == "records") add("summary", summary(all))
            })
        }
        server.post("ai/tags/coach") { call ->
            call.user()
            val paths = call.body.getAsJsonArray("tags")?.map { it.asJsonObject["path"].asString }.orEmpty()
            val roots = paths.filter { '/' !in it }
            val actions = JsonArray()
            roots.forEach { root ->
                val child = paths.firstOrNull { '/' in it && it.substringAfterLast('/') == root }
                val biggest = paths.filter { '/' in it }.groupingBy { it.substringBefore('/') }.eachCount().maxByOrNull { it.value }?.key
                val (kind, target) = when {
                    child != null -> "merge" to child
                    biggest != null && paths.none { it.startsWith("$root/") } && root != biggest -> "move" to "$biggest/$root"
                    else -> return@forEach
                }
                actions.add(JsonObject().apply {
                    addProperty("category", if (kind == "merge") "重复合并" else "层级整理")
                    addProperty("kind", kind)
                    addProperty("oldPath", root)
                    addProperty("newPath", target)
                    addProperty("reason", "「$root」归入「$target」")
                })
            }
            Reply.ok(JsonObject().apply {
                addProperty("healthScore", call.body.get("healthScore")?.asInt ?: 0)
                addProperty("analysis", "共 ${paths.size} 个标签、${roots.size} 个独立一级标签。")
                add("actions", actions)
            })
        }
        server.post("ai/tags/starter-tree") { call ->
            call.user()
            val roles = Rows.strings(call.body.get("roles"))
            val focus = call.str("focus").orEmpty()
            Reply.ok(JsonObject().apply {
                addProperty("summary", (roles + focus).filter { it.isNotBlank() }.joinToString(" · "))
                add("roots", JsonArray().apply {
                    roles.forEach { role -> add(JsonObject().apply { addProperty("name", role); add("children", Rows.array(listOfNotNull(focus.ifBlank { null }))) }) }
                })
            })
        }
        server.post("ai/tags/ask") { call ->
            val account = call.user()
            if (!member(account)) throw Reply.Failure(403, "归类问答为会员功能", "VIP_REQUIRED")
            val question = call.str("question").orEmpty()
            val hits = TagsModule.tags(account).filter { question.contains(it.substringAfterLast('/')) }
            Reply.ok(JsonObject().apply {
                addProperty("conclusion", if (hits.isEmpty()) "没有找到对应的标签" else "可以归入「${hits.first()}」")
                addProperty("principleTip", "")
                add("recommendations", JsonArray().apply { hits.forEach { add(JsonObject().apply { addProperty("tag", it) }) } })
            })
        }
    }

    // The records' totals: duration (hours stored) in ms, the first start, the longest, the hour
    // profile and the months.
    private fun summary(rows: List<JsonObject>): JsonObject {
        val ms = { row: JsonObject -> ((row.get("duration")?.asDouble ?: 0.0) * 3_600_000).toLong() }
        val starts = rows.mapNotNull { Rows.instant(Rows.text(it, "startTime")) }
        return JsonObject().apply {
            addProperty("totalDurationMs", rows.sumOf(ms))
            addProperty("recordCount", rows.size)
            starts.minOrNull()?.let { addProperty("firstRecordAt", it.toString()) }
            addProperty("longestDurationMs", rows.maxOfOrNull(ms) ?: 0)
            add("hourlyProfile", JsonArray().apply {
                (0 until 24).forEach { hour -> add(starts.count { it.atZone(Rows.zone).hour == hour }) }
            })
            add("monthlySeries", JsonArray().apply {
                rows.groupBy { Rows.instant(Rows.text(it, "startTime"))?.let(Rows::day)?.take(7) }.filterKeys { it != null }
                    .toSortedMap(compareBy { it }).forEach { (month, list) ->
                        add(JsonObject().apply { addProperty("month", month); addProperty("durationMs", list.sumOf(ms)) })
                    }
            })
        }
    }
}
