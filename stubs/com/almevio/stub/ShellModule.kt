/*
 * Stand-in backend, the main shell's scene profile: the usage scenes the user picked (or skipped)
 * with its revision, kept in the account's settings (sceneProfile). The opening prompt is due
 * (eligible) while no choice is stored; saving the picked scenes' tags adds them to customTags.
 */
package com.almevio.stub

import com.google.gson.JsonObject

object ShellModule : StubModule {
    override fun register(server: StubServer) {
        server.get("users/scene-profile") { call -> Reply.ok(sceneProfile(call.user())) }
        server.put("users/scene-profile") { call ->
            val account = call.user()
            val profile = profile(account)
            val revision = call.body.get("revision")?.asInt ?: throw Reply.Failure(400, "缺少版本号", "VALIDATION")
            if (revision != profile.get("revision").asInt) throw Reply.Failure(409, "选择已在其他端更新", "CONFLICT")
            val choice = call.str("choice")
            if (choice != "selected" && choice != "skipped") throw Reply.Failure(400, "无效的选择", "VALIDATION")
            val tags = Rows.strings(call.body.get("tags"))
            profile.add("current", JsonObject().apply {
                addProperty("choice", choice)
                add("scenes", Rows.array(Rows.strings(call.body.get("scenes"))))
                add("tags", Rows.array(tags))
                addProperty("updatedAt", Rows.now())
            })
            profile.addProperty("revision", revision + 1)
            account.settings.add("customTags", Rows.array((TagsModule.tags(account) + tags).distinct()))
            Reply.ok(sceneProfile(account))
        }
    }

    private fun profile(account: Account): JsonObject =
        account.settings.getAsJsonObject("sceneProfile")
            ?: JsonObject().apply { addProperty("revision", 0); add("current", JsonObject()) }.also { account.settings.add("sceneProfile", it) }

    private fun sceneProfile(account: Account): JsonObject = JsonObject().apply {
        val profile = profile(account)
        add("customTags", Rows.array(TagsModule.tags(account)))
        add("profile", profile)
        addProperty("eligible", !profile.getAsJsonObject("current").has("choice"))
    }
}
