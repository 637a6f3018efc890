/*
 * Stand-in backend, inbox categories: list in sort order, create, rename or move, delete (its
 * todos stay, without category) and reorder, kept per account.
 */
package com.almevio.stub

import com.google.gson.JsonNull
import com.google.gson.JsonObject

object InboxCategoriesModule : StubModule {
    override fun register(server: StubServer) {
        server.get("inbox/categories") { call ->
            val categories = call.user().table("inbox_categories").sortedWith(compareBy({ it.get("sortOrder").asInt }, { it.get("id").asInt }))
            Reply.ok(JsonObject().apply { add("categories", StubServer.gson.toJsonTree(categories)) })
        }
        server.post("inbox/categories") { call ->
            val categories = call.user().table("inbox_categories")
            val name = call.str("name")?.trim()
            if (name.isNullOrEmpty()) throw Reply.Failure(400, "分类名称不能为空", "VALIDATION")
            if (categories.any { Rows.text(it, "name") == name }) throw Reply.Failure(409, "分类名称已存在", "CONFLICT")
            val row = JsonObject().apply {
                addProperty("id", server.store.nextId())
                addProperty("name", name)
                addProperty("sortOrder", (categories.maxOfOrNull { it.get("sortOrder").asInt } ?: -1) + 1)
                addProperty("createdAt", Rows.now())
            }
            categories += row
            Reply.ok(JsonObject().apply { add("category", row) })
        }
        server.put("inbox/categories/{id}") { call ->
            val row = Rows.find(call.user().table("inbox_categories"), call.params["id"], "分类")
            call.str("name")?.trim()?.takeIf { it.isNotEmpty() }?.let { row.addProperty("name", it) }
            call.body.get("sortOrder")?.takeUnless { it.isJsonNull }?.let { row.addProperty("sortOrder", it.asInt) }
            Reply.ok(JsonObject().apply { add("category", row) })
        }
        server.delete("inbox/categories/{id}") { call ->
            val account = call.user()
            val row = Rows.find(account.table("inbox_categories"), call.params["id"], "分类")
            account.table("inbox_categories").remove(row)
            val id = row.get("id").asInt
            account.table("todos").filter { it.get("categoryId")?.takeUnless { c -> c.isJsonNull }?.asInt == id }
                .forEach { it.add("categoryId", JsonNull.INSTANCE) }
            Reply.ok(JsonObject().apply { addProperty("message", "分类已删除") })
        }
        server.post("inbox/categories/reorder") { call ->
            val categories = call.user().table("inbox_categories")
            Rows.strings(call.body.get("ids")).forEachIndexed { index, id ->
                categories.firstOrNull { it.get("id").asInt.toString() == id }?.addProperty("sortOrder", index)
            }
            Reply.ok(null, "排序已保存")
        }
    }
}
