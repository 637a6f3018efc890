/*
 * Stand-in backend, the user's tags: the custom tag list (add a list or one name, delete, rename,
 * also in the stored records and colours), kept in the account's settings (customTags), and tag
 * colours (the account's tagColors). Replies carry the updated list (and the user after an add).
 * Also the tag ranks of the stored records, and moving or merging a path (dry run, then execute).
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
        // Tag ranks from the stored records: every tag, the most used first, the latest used first.
        server.get("records/tags") { call ->
            val account = call.user()
            val uses = account.table("records").flatMap { row -> Rows.strings(row.get("tags")).map { it to Rows.text(row, "startTime").orEmpty() } }
            val frequent = uses.groupingBy { it.first }.eachCount().entries.sortedByDescending { it.value }.map { it.key }
            val recent = uses.sortedByDescending { it.second }.map { it.first }.distinct()
            Reply.ok(JsonObject().apply {
                add("all", Rows.array((tags(account) + frequent).distinct()))
                add("frequent", Rows.array(frequent))
                add("recent", Rows.array(recent))
                add("recentlyUsed", Rows.array(recent))
            })
        }
        // Moving or merging a tag path: a dry run counts the records and todos it touches and hands
        // out an operation bound to the library's revision; running it renames the path everywhere.
        server.put("users/tags/move") { call ->
            val account = call.user()
            val old = call.str("oldPath")?.trim().orEmpty()
            val new = call.str("newPath")?.trim().orEmpty()
            val merge = call.body.get("merge")?.asBoolean == true
            fun under(tag: String, path: String) = tag == path || tag.startsWith("$path/")
            fun moved(tag: String) = if (under(tag, old)) new + tag.removePrefix(old) else tag
            val known = tags(account) + account.table("records").flatMap { Rows.strings(it.get("tags")) }
            if (old.isEmpty() || new.isEmpty() || old == new) throw Reply.Failure(400, "标签路径不能为空", "VALIDATION")
            if (known.none { under(it, old) }) throw Reply.Failure(409, "原标签不存在", "CONFLICT")
            if (!merge && known.any { under(it, new) }) throw Reply.Failure(409, "目标标签已存在", "CONFLICT")
            if (merge && known.none { it == new }) throw Reply.Failure(409, "目标标签不存在", "CONFLICT")
            val revision = account.settings.get("tagRevision")?.asInt ?: 0
            val touched = { table: String -> account.table(table).count { row -> Rows.strings(row.get("tags")).any { under(it, old) } } }
            if (call.body.get("dryRun")?.asBoolean == true) {
                val id = "move-${account.id}-$revision-${old.hashCode()}-${new.hashCode()}"
                return@put Reply.ok(JsonObject().apply {
                    add("operation", JsonObject().apply {
                        addProperty("id", id)
                        add("impact", JsonObject().apply { addProperty("updatedRecords", touched("records")); addProperty("updatedTodos", touched("todos")) })
                    })
                    addProperty("revision", revision)
                })
            }
            if (call.body.get("revision")?.asInt != revision || call.str("operationId") != "move-${account.id}-$revision-${old.hashCode()}-${new.hashCode()}") {
                throw Reply.Failure(409, "标签已变更，请重新预估", "CONFLICT")
            }
            save(account, tags(account).map(::moved).distinct())
            listOf("records", "todos").forEach { table ->
                account.table(table).forEach { row -> row.get("tags")?.let { row.add("tags", Rows.array(Rows.strings(it).map(::moved).distinct())) } }
            }
            account.tagColors.entrySet().toList().forEach { (tag, color) ->
                if (under(tag, old)) { account.tagColors.remove(tag); if (!account.tagColors.has(moved(tag))) account.tagColors.add(moved(tag), color) }
            }
            account.settings.addProperty("tagRevision", revision + 1)
            Reply.ok(JsonObject().apply { add("customTags", Rows.array(tags(account))) })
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
