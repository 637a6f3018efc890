/*
 * Stand-in backend, the community and private feedback: public posts (discussion / suggestion)
 * shared by all accounts with likes and comments, uploaded community images, the personal
 * messages that comments and replies leave for the author they answer, and each account's private
 * feedback with its thread and attachments (upload/image, which records and 印记 use too). Counts, flags and pages are computed from the stored
 * rows for the asking account.
 */
package com.almevio.stub

import com.google.gson.JsonArray
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import java.util.UUID

object CommunityModule : StubModule {
    private const val PAGE = 10

    override fun register(server: StubServer) {
        val store = server.store
        server.get("community/access") { Reply.ok(JsonObject().apply { addProperty("canAccess", true) }) }
        server.get("community/activity") { call ->
            val account = call.user()
            val since = call.query["messages"]
            val unread = messages(store, account).count { it.get("unread").asBoolean && (since == null || Rows.text(it, "updatedAt")!! > since) }
            Reply.ok(JsonObject().apply {
                add("counts", JsonObject().apply { addProperty("messages", unread) })
                addProperty("cursor", Rows.now())
            })
        }
        server.get("community/posts") { call ->
            val account = call.user()
            val mine = call.query["scope"] == "mine"
            val kind = call.query["kind"]
            val rows = store.shared("posts").filter {
                if (mine) it.get("authorId").asInt == account.id
                else Rows.text(it, "status") == "published" && (kind == null || Rows.text(it, "kind") == kind)
            }.reversed()
            val page = call.query["page"]?.toIntOrNull() ?: 1
            val (slice, _) = Rows.page(rows, page, PAGE)
            Reply.ok(JsonObject().apply {
                add("posts", JsonArray().apply { slice.forEach { add(postView(store, it, account)) } })
                if (page * PAGE < rows.size) addProperty("nextPage", page + 1) else add("nextPage", JsonNull.INSTANCE)
            })
        }
        server.post("community/posts") { call ->
            val account = call.user()
            val kind = call.str("kind")
            if (kind != "discussion" && kind != "suggestion") throw Reply.Failure(400, "无效的类型", "VALIDATION")
            if (kind == "suggestion" && call.body.get("publicConsent")?.asBoolean != true) throw Reply.Failure(400, "请确认建议可公开", "VALIDATION")
            val assetIds = Rows.strings(call.body.get("assetIds"))
            if (assetIds.any { id -> store.shared("images").none { Rows.text(it, "id") == id } }) throw Reply.Failure(400, "图片不存在", "VALIDATION")
            val content = call.str("content").orEmpty().trim()
            if (content.isEmpty() && assetIds.isEmpty()) throw Reply.Failure(400, "请填写文字或添加图片", "VALIDATION")
            val post = JsonObject().apply {
                addProperty("id", UUID.randomUUID().toString())
                addProperty("kind", kind)
                addProperty("status", "published")
                addProperty("content", content)
                addProperty("createdAt", Rows.now())
                addProperty("authorId", account.id)
                add("assetIds", Rows.array(assetIds))
                add("likedBy", JsonArray())
            }
            store.shared("posts") += post
            Reply.ok(JsonObject().apply { add("post", postView(store, post, account)) })
        }
        server.get("community/posts/{id}") { call -> Reply.ok(postView(store, post(store, call.params["id"]), call.user())) }
        server.put("community/posts/{id}/like") { call ->
            val account = call.user()
            val post = post(store, call.params["id"])
            val likedBy = post.getAsJsonArray("likedBy")
            likedBy.remove(com.google.gson.JsonPrimitive(account.id))
            if (call.body.get("liked")?.asBoolean == true) likedBy.add(account.id)
            Reply.ok(JsonObject().apply {
                addProperty("liked", call.body.get("liked")?.asBoolean == true)
                addProperty("likeCount", likedBy.size())
            })
        }
        server.get("community/posts/{id}/comments") { call ->
            val account = call.user()
            val post = post(store, call.params["id"])
            val rows = comments(store, post)
            val page = call.query["page"]?.toIntOrNull() ?: 1
            val (slice, _) = Rows.page(rows, page, 20)
            Reply.ok(JsonObject().apply {
                add("comments", JsonArray().apply { slice.forEach { add(commentView(store, it, account)) } })
                if (page * 20 < rows.size) addProperty("nextPage", page + 1) else add("nextPage", JsonNull.INSTANCE)
            })
        }
        server.post("community/posts/{id}/comments") { call ->
            val account = call.user()
            val post = post(store, call.params["id"])
            val content = call.str("content").orEmpty().trim()
            if (content.isEmpty() || content.length > 1000) throw Reply.Failure(400, "请检查正文长度", "VALIDATION")
            val parent = call.str("replyToId")?.let { id -> comments(store, post).firstOrNull { Rows.text(it, "id") == id } ?: throw Reply.Failure(404, "回复的评论不存在", "NOT_FOUND") }
            val comment = JsonObject().apply {
                addProperty("id", UUID.randomUUID().toString())
                addProperty("postId", Rows.text(post, "id"))
                addProperty("content", content)
                addProperty("authorId", account.id)
                add("replyToId", parent?.get("id") ?: JsonNull.INSTANCE)
                addProperty("createdAt", Rows.now())
            }
            store.shared("comments") += comment
            // The answered author (the replied comment's, else the post's) gets a message.
            val target = parent?.get("authorId")?.asInt ?: post.get("authorId").asInt
            if (target != account.id) store.shared("messages") += JsonObject().apply {
                addProperty("id", UUID.randomUUID().toString())
                addProperty("kind", "interaction")
                addProperty("eventKind", if (parent != null) "reply" else "comment")
                addProperty("eventId", Rows.text(comment, "id"))
                addProperty("targetId", Rows.text(post, "id"))
                addProperty("postId", Rows.text(post, "id"))
                addProperty("accountId", target)
                addProperty("unread", true)
                addProperty("updatedAt", Rows.now())
            }
            Reply.ok(JsonObject().apply { add("comment", commentView(store, comment, account)) })
        }
        server.get("community/messages") { call ->
            Reply.ok(JsonObject().apply {
                add("messages", JsonArray().apply { messages(store, call.user()).reversed().forEach { add(it) } })
                addProperty("cursor", Rows.now())
            })
        }
        server.post("community/messages/read") { call ->
            val ids = Rows.strings(call.body.get("ids"))
            messages(store, call.user()).filter { Rows.text(it, "eventId") in ids }.forEach { it.addProperty("unread", false) }
            Reply.ok(JsonObject().apply { addProperty("updated", ids.size) })
        }
        server.post("community/images") { call ->
            val bytes = AuthModule.multipartFile(call, "images") ?: throw Reply.Failure(400, "请选择图片", "VALIDATION")
            val image = JsonObject().apply { addProperty("id", UUID.randomUUID().toString()); addProperty("ownerId", call.user().id) }
            store.shared("images") += image
            store.files[Rows.text(image, "id")!!] = bytes
            Reply.ok(JsonObject().apply { add("assets", JsonArray().apply { add(JsonObject().apply { add("id", image.get("id")) }) }) })
        }
        server.get("community/images/{id}") { call -> image(store.files[call.params["id"]]) }

        server.get("feedback") { call ->
            val rows = call.user().table("feedback").reversed()
            val page = call.query["page"]?.toIntOrNull() ?: 1
            val limit = call.query["limit"]?.toIntOrNull() ?: 20
            val (slice, pages) = Rows.page(rows, page, limit)
            Reply.ok(JsonObject().apply {
                add("feedbacks", JsonArray().apply { slice.forEach { add(it.deepCopy().apply { remove("thread") }) } })
                add("pagination", JsonObject().apply { addProperty("current", page); addProperty("totalPages", pages.get("pages").asInt) })
            })
        }
        server.post("feedback") { call ->
            val content = call.str("content").orEmpty().trim()
            if (content.length < 10 || content.length > 5000) throw Reply.Failure(400, "请填写10–5000字私密反馈", "VALIDATION")
            val feedback = JsonObject().apply {
                addProperty("id", store.nextId())
                addProperty("content", content)
                add("images", Rows.array(Rows.strings(call.body.get("images"))))
                addProperty("createdAt", Rows.now())
                add("thread", JsonArray())
            }
            call.user().table("feedback") += feedback
            Reply.ok(JsonObject().apply { add("feedback", feedback.deepCopy().apply { remove("thread") }) })
        }
        server.get("feedback/{id}/thread") { call ->
            val feedback = Rows.find(call.user().table("feedback"), call.params["id"], "反馈")
            val rows = feedback.getAsJsonArray("thread").map { it.asJsonObject }
            // Page 1 is the newest messages; older pages go back in time, each in time order.
            val page = call.query["page"]?.toIntOrNull() ?: 1
            val (slice, _) = Rows.page(rows.reversed(), page, 20)
            Reply.ok(JsonObject().apply {
                add("messages", JsonArray().apply { slice.reversed().forEach { add(it) } })
                add("feedback", JsonObject().apply { add("content", feedback.get("content")) })
                if (page * 20 < rows.size) addProperty("nextPage", page + 1) else add("nextPage", JsonNull.INSTANCE)
            })
        }
        server.post("feedback/{id}/thread") { call ->
            val feedback = Rows.find(call.user().table("feedback"), call.params["id"], "反馈")
            val content = call.str("content").orEmpty().trim()
            if (content.isEmpty() || content.length > 5000) throw Reply.Failure(400, "请检查正文长度", "VALIDATION")
            val message = JsonObject().apply {
                addProperty("id", UUID.randomUUID().toString())
                addProperty("content", content)
                addProperty("senderKind", "user")
                addProperty("createdAt", Rows.now())
            }
            feedback.getAsJsonArray("thread").add(message)
            Reply.ok(JsonObject().apply { add("message", message) })
        }
        server.post("upload/image") { call ->
            val bytes = AuthModule.multipartFile(call, "image") ?: throw Reply.Failure(400, "请选择图片", "VALIDATION")
            val name = "${call.user().id}-${UUID.randomUUID()}.jpg"
            store.files[name] = bytes
            Reply.ok(JsonObject().apply { addProperty("imagePath", "/uploads/images/$name") })
        }
        server.get("feedback-attachments/{name}") { call -> image(store.files[call.params["name"]]) }
    }

    private fun post(store: Store, id: String?): JsonObject =
        store.shared("posts").firstOrNull { Rows.text(it, "id") == id } ?: throw Reply.Failure(404, "内容不存在", "NOT_FOUND")

    private fun comments(store: Store, post: JsonObject): List<JsonObject> =
        store.shared("comments").filter { Rows.text(it, "postId") == Rows.text(post, "id") }

    private fun messages(store: Store, account: Account): List<JsonObject> =
        store.shared("messages").filter { it.get("accountId").asInt == account.id }

    private fun author(store: Store, row: JsonObject): String =
        store.accounts.firstOrNull { it.id == row.get("authorId").asInt }?.nickname ?: "用户"

    private fun postView(store: Store, post: JsonObject, account: Account): JsonObject = JsonObject().apply {
        listOf("id", "kind", "status", "content", "createdAt").forEach { add(it, post.get(it)) }
        addProperty("authorName", author(store, post))
        add("authorAvatar", JsonNull.INSTANCE)
        add("assets", JsonArray().apply { Rows.strings(post.get("assetIds")).forEach { id -> add(JsonObject().apply { addProperty("id", id) }) } })
        val likedBy = post.getAsJsonArray("likedBy")
        addProperty("liked", likedBy.any { it.asInt == account.id })
        addProperty("likeCount", likedBy.size())
        addProperty("commentCount", comments(store, post).size)
        addProperty("mine", post.get("authorId").asInt == account.id)
    }

    private fun commentView(store: Store, comment: JsonObject, account: Account): JsonObject = JsonObject().apply {
        listOf("id", "content", "replyToId", "createdAt").forEach { add(it, comment.get(it)) }
        addProperty("authorName", author(store, comment))
        addProperty("mine", comment.get("authorId").asInt == account.id)
    }

    /** Stored image bytes with the type their first bytes name. */
    fun image(bytes: ByteArray?): Reply {
        bytes ?: throw Reply.Failure(404, "图片不存在", "NOT_FOUND")
        val type = if (bytes.size > 3 && bytes[0] == 0x89.toByte() && bytes[1] == 'P'.code.toByte()) "image/png" else "image/jpeg"
        return Reply(200, JsonNull.INSTANCE, bytes, type)
    }
}
