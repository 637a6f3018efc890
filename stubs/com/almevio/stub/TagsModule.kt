/*
 * Stand-in backend, the user's tags: the custom tag list (add a list or one name, delete, rename,
 * also in the stored records and colours), kept in the account's settings (customTags), and tag
 * colours (the account's tagColors). Replies carry the updated list (and the user after an add).
 */
package com.almevio.stub

import com.google.gson.JsonObject

object TagsModule : StubModule {
    override fun register(server: StubServer) {
        server.get("users/tags") { call -> Reply.ok(tags(call.user())) }
        server.post("users/tags") { call ->
            val account = call.user()
            val before = tags(account)
            val added = (Rows.strings(call.body.get("tags")) + listOfNotNull(call.str("tagName")))
                .map { it.trim() }.filter { it.isNotEmpty() && it !in before }.distinct()
            save(account, before + added)
            Reply.ok(JsonObject().apply {
                call.str("tagName")?.let { addProperty("tagName", it.trim()) }
                add("customTags", Rows.array(tags(account)))
                add("added", Rows.array(added))
                add("user", AuthModule.userJson(account))
            })
        }
        server.delete("users/tags") { call ->
            val account = call.user()
            val name = call.str("tagName") ?: throw Reply.Failure(400, "缺少标签名", "VALIDATION")
            save(account, tags(account).filterNot { it == name || it.startsWith("$name/") })
            Reply.ok(JsonObject().apply {
                addProperty("tagName", name)
                add("customTags", Rows.array(tags(account)))
            })
        }
        server.put("users/tags/rename") { call ->
            val account = call.user()
            val old = call.str("oldName")?.trim().orEmpty()
            val new = call.str("newName")?.trim().orEmpty()
            if (old.isEmpty() || new.isEmpty()) throw Reply.Failure(400, "标签名不能为空", "VALIDATION")
            fun renamed(tag: String) = if (tag == old) new else if (tag.startsWith("$old/")) new + tag.removePrefix(old) else tag
            save(account, tags(account).map(::renamed).distinct())
            account.table("records").forEach { it.add("tags", Rows.array(Rows.strings(it.get("tags")).map(::renamed).distinct())) }
            // Colours follow the renamed tag and its children.
            account.tagColors.entrySet().toList().forEach { (tag, color) ->
                if (renamed(tag) != tag) { account.tagColors.remove(tag); account.tagColors.add(renamed(tag), color) }
            }
            Reply.ok(JsonObject().apply {
                addProperty("oldName", old)
                addProperty("newName", new)
                add("customTags", Rows.array(tags(account)))
            })
        }
        server.put("users/tag-colors") { call ->
            val colors = call.user().tagColors
            call.body.entrySet().forEach { (tag, color) -> colors.add(tag, color) }
            Reply.ok(JsonObject().apply { add("tagColors", colors) })
        }
        server.delete("users/tag-colors/{tag}") { call ->
            val colors = call.user().tagColors
            colors.remove(call.params["tag"])
            Reply.ok(JsonObject().apply { add("tagColors", colors) })
        }
    }

    fun tags(account: Account): List<String> = Rows.strings(account.settings.get("customTags"))

    private fun save(account: Account, tags: List<String>) = account.settings.add("customTags", Rows.array(tags))
}
