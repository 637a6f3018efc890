/*
 * Stand-in backend, todos: list filtered by day ("null" = inbox, no day) and status, one todo,
 * create, update (a recurring todo's day completion via viewDate), delete with its subtasks,
 * statistics by status and the overdue auto-cancel, all from the account's stored todos.
 */
package com.almevio.stub

import com.google.gson.JsonObject

object TodosModule : StubModule {
    private val open = setOf("pending", "in-progress")

    override fun register(server: StubServer) {
        server.get("todos") { call ->
            val todos = call.user().table("todos")
            val day = call.query["taskDate"]
            val status = call.query["status"]
            val rows = todos.filter { row ->
                val taskDate = Rows.text(row, "taskDate")
                (day == null || day.isEmpty() || if (day == "null") taskDate.isNullOrEmpty() else taskDate?.take(10) == day) &&
                    (status.isNullOrEmpty() || Rows.text(row, "status") == status)
            }.sortedBy { it.get("id").asInt }
            val limit = call.query["limit"]?.toIntOrNull()
            Reply.ok(if (limit == null) rows else Rows.page(rows, call.query["page"]?.toIntOrNull() ?: 1, limit).first)
        }
        server.get("todos/stats") { call ->
            val todos = call.user().table("todos")
            fun count(status: String) = todos.count { Rows.text(it, "status") == status }
            Reply.ok(JsonObject().apply {
                addProperty("total", todos.size)
                addProperty("pending", count("pending"))
                addProperty("inProgress", count("in-progress"))
                addProperty("completed", count("completed"))
                addProperty("cancelled", count("cancelled"))
            })
        }
        server.get("todos/{id}") { call -> Reply.ok(Rows.find(call.user().table("todos"), call.params["id"], "待办")) }
        server.post("todos") { call ->
            val account = call.user()
            val title = call.str("title")?.trim()
            if (title.isNullOrEmpty()) throw Reply.Failure(400, "标题不能为空", "VALIDATION")
            val row = JsonObject().apply {
                addProperty("id", server.store.nextId())
                addProperty("userId", account.id)
                addProperty("status", "pending")
                addProperty("progress", 0)
                addProperty("priority", 3)
                addProperty("isImportant", false)
                addProperty("createdAt", Rows.now())
            }
            Rows.merge(row, call.body, "id", "userId")
            row.addProperty("title", title)
            account.table("todos") += row
            Reply.ok(row)
        }
        server.put("todos/{id}") { call ->
            val row = Rows.find(call.user().table("todos"), call.params["id"], "待办")
            val viewDate = call.str("viewDate")
            if (viewDate != null && row.get("isRecurring")?.takeUnless { it.isJsonNull }?.asBoolean == true) {
                // One day of a recurring todo: its completion is kept per day, the series stays open.
                // Only a status change touches the day list; other edits of the series leave it.
                if (call.str("status") != null) {
                    val days = Rows.strings(row.get("completedDates")).toMutableList().apply { remove(viewDate) }
                    if (call.str("status") == "completed") days += viewDate
                    row.add("completedDates", Rows.array(days.sorted()))
                }
                Rows.merge(row, call.body, "id", "userId", "viewDate", "status", "progress", "completedAt")
            } else {
                Rows.merge(row, call.body, "id", "userId", "viewDate")
                if (call.str("status") == "completed" && row.get("completedAt").let { it == null || it.isJsonNull }) {
                    row.addProperty("completedAt", Rows.now())
                }
            }
            Reply.ok(row)
        }
        server.put("todos/{id}/end-recurrence") { call ->
            val row = Rows.find(call.user().table("todos"), call.params["id"], "待办")
            val end = call.str("endDate")
            if (end == null) row.addProperty("isRecurring", false) else row.addProperty("repeatEndDate", end)
            row.addProperty("updatedAt", Rows.now())
            Reply.ok(row)
        }
        server.delete("todos/{id}") { call ->
            val todos = call.user().table("todos")
            val row = Rows.find(todos, call.params["id"], "待办")
            val id = row.get("id").asInt
            todos.removeAll { it === row || it.get("parentId")?.takeUnless { p -> p.isJsonNull }?.asInt == id }
            Reply.ok(JsonObject().apply { addProperty("message", "待办已删除") })
        }
        server.post("todos/auto-cancel-overdue") { call ->
            val today = Rows.today()
            val cancelled = call.user().table("todos").filter { row ->
                val day = Rows.text(row, "taskDate")?.take(10)
                day != null && day.isNotEmpty() && day < today && Rows.text(row, "status") in open &&
                    row.get("isRecurring")?.takeUnless { it.isJsonNull }?.asBoolean != true
            }
            cancelled.forEach {
                it.addProperty("status", "cancelled")
                it.addProperty("updatedAt", Rows.now())
            }
            Reply.ok(JsonObject().apply {
                addProperty("cancelledCount", cancelled.size)
                add("todos", StubServer.gson.toJsonTree(cancelled))
            })
        }
    }
}
