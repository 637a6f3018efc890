/*
 * Stand-in backend, planned time blocks of todos (the day planner): list, create and move, kept per
 * account. A block may not overlap another stored block.
 */
package com.almevio.stub

import com.google.gson.JsonObject

object ScheduleBlocksModule : StubModule {
    override fun register(server: StubServer) {
        server.get("todos/schedule-blocks") { call -> Reply.ok(call.user().table("schedule_blocks")) }
        server.post("todos/{id}/schedule-blocks") { call ->
            val account = call.user()
            val todo = Rows.find(account.table("todos"), call.params["id"], "待办")
            val row = JsonObject().apply {
                addProperty("id", server.store.nextId())
                add("todoId", todo.get("id"))
                addProperty("createdAt", Rows.now())
            }
            account.table("schedule_blocks") += place(account, row, call.body)
            Reply.ok(row)
        }
        server.put("todos/{id}/schedule-blocks/{blockId}") { call ->
            val account = call.user()
            val todo = Rows.find(account.table("todos"), call.params["id"], "待办")
            val row = Rows.find(account.table("schedule_blocks"), call.params["blockId"], "安排")
            if (row.get("todoId") != todo.get("id")) throw Reply.Failure(404, "安排不存在", "NOT_FOUND")
            Reply.ok(place(account, row, call.body))
        }
    }

    // Sets the block's day and span from the body, refusing an empty span or one that overlaps
    // another block of the account.
    private fun place(account: Account, row: JsonObject, body: JsonObject): JsonObject {
        val start = Rows.instant(Rows.text(body, "startTime"))
        val end = Rows.instant(Rows.text(body, "endTime"))
        if (start == null || end == null || end <= start) throw Reply.Failure(400, "结束时间需晚于开始时间", "VALIDATION")
        val clash = account.table("schedule_blocks").any { other ->
            other !== row && Rows.instant(Rows.text(other, "startTime"))!! < end && Rows.instant(Rows.text(other, "endTime"))!! > start
        }
        if (clash) throw Reply.Failure(409, "时段与已有安排重叠", "CONFLICT")
        row.addProperty("taskDate", Rows.text(body, "taskDate"))
        row.addProperty("startTime", start.toString())
        row.addProperty("endTime", end.toString())
        return row
    }
}
