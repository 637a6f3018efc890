/*
 * Stand-in backend, notices: each account's notice list (the account's table "notifications",
 * given the published notices on its first read) with the unread count counted from the rows,
 * marking one read, and the device token the app reports for pushes (kept per account).
 */
package com.almevio.stub

import com.google.gson.JsonObject

object NotificationsModule : StubModule {
    /** What the stand-in has published: title and content, newest last. */
    private val PUBLISHED = listOf(
        "欢迎使用" to "感谢注册，记录、待办与复盘都在这里。",
        "版本更新" to "新增日历同步与每日提醒，可在设置中开启。",
    )

    override fun register(server: StubServer) {
        server.get("notifications") { call ->
            val rows = notices(server, call.user())
            Reply.ok(JsonObject().apply {
                add("notifications", StubServer.gson.toJsonTree(rows.reversed()))
                addProperty("unreadCount", rows.count { !it.get("isRead").asBoolean })
            })
        }
        server.post("notifications/{id}/read") { call ->
            val row = Rows.find(notices(server, call.user()), call.params["id"], "通知")
            row.addProperty("isRead", true)
            Reply.ok(null)
        }
        server.post("notifications/device-token") { call ->
            val token = call.str("token") ?: throw Reply.Failure(400, "缺少 token", "VALIDATION")
            call.user().table("deviceTokens").apply {
                removeAll { it.get("token").asString == token }
                add(JsonObject().apply { addProperty("token", token); addProperty("platform", call.str("platform") ?: "android") })
            }
            Reply.ok(null)
        }
    }

    /** Adds a notice to [account]'s list, as publishing one would. */
    fun publish(server: StubServer, account: Account, title: String, content: String): JsonObject =
        synchronized(server.store) { add(server, notices(server, account), title, content) }

    private fun notices(server: StubServer, account: Account): MutableList<JsonObject> {
        val fresh = "notifications" !in account.tables
        return account.table("notifications").also { rows ->
            if (fresh) PUBLISHED.forEach { (title, content) -> add(server, rows, title, content) }
        }
    }

    private fun add(server: StubServer, rows: MutableList<JsonObject>, title: String, content: String) = JsonObject().apply {
        addProperty("id", server.store.nextId())
        addProperty("title", title)
        addProperty("content", content)
        addProperty("publisherName", "官方")
        addProperty("publishedAt", Rows.now())
        addProperty("isRead", false)
    }.also { rows += it }
}
