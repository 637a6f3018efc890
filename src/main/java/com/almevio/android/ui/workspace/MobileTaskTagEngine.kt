/*
 * Wraps a MobileLibraryAPI for tag work, where every request carries a token that must equal the
 * current owner() both before and after it runs, or the operation ends with CancellationException.
 * load parses the account, and ranks reads the tag lists from /records/tags. ensure checks a
 * selection against the account, creates each missing tag and verifies every creation response.
 */
package com.almevio.android.ui.workspace

import com.google.gson.JsonObject
import java.util.concurrent.CancellationException

internal class MobileTaskTagEngine(
    private val api: MobileLibraryAPI,
    private val owner: () -> String
) {
    private suspend fun call(
        path: String,
        token: String,
        method: String = "GET",
        body: JsonObject? = null
    ): JsonObject {
        if (owner() != token) throw CancellationException()
        val json = api.call(path, method, body)
        // Rechecked after the suspension so that a result arriving after the owner changed is
        // dropped.
        if (owner() != token) throw CancellationException()
        return json
    }

    suspend fun load(token: String): MobileLibraryAccount =
        MobileLibraryAccount.parse(call("/auth/me", token))

    suspend fun ranks(token: String): Map<String, List<String>> {
        val response = call("/records/tags", token)
        // Only an explicit false fails; a missing success field passes.
        check(response.get("success")?.asBoolean != false)
        val body = response.getAsJsonObject("data") ?: response
        fun rows(key: String): List<String> =
            body.getAsJsonArray(key)?.mapNotNull { item ->
                item.takeIf { item.isJsonPrimitive && item.asJsonPrimitive.isString }?.asString
            }.orEmpty()
        return mapOf(
            "all" to rows("all"),
            "frequent" to rows("frequent").ifEmpty { rows("recent") },
            "recent" to rows("recentlyUsed")
        )
    }

    // Every selected tag must already be in the account library or be created
    // through the endpoint; archived tags are refused.
    suspend fun ensure(raw: List<String>, token: String) {
        // A blank token is refused even when owner() is also blank.
        if (token.isBlank() || owner() != token) throw CancellationException()
        val wanted = MobileTaskTagRules.selection(raw)
        if (wanted.isEmpty()) return
        var account = load(token)
        for (tag in wanted) {
            if (tag in MobileLibraryRules.canonicalTags(account.tags)) continue
            if (tag in MobileLibraryRules.canonicalTags(account.archived)) {
                throw IllegalStateException("标签已归档，请在标签库恢复")
            }
            val created = call(
                "/users/tags",
                token,
                "POST",
                JsonObject().apply { addProperty("tagName", tag) }
            )
            val endpoint = MobileLibraryRules.data(created)
            val verifiedAccount = MobileLibraryAccount.parse(created)
            // The response must belong to the same account, echo the requested
            // tag name and list it among the account's tags.
            if (verifiedAccount.id != account.id ||
                endpoint.get("tagName").libString() != tag ||
                tag !in MobileLibraryRules.canonicalTags(verifiedAccount.tags)
            ) {
                throw IllegalStateException("新标签未确认保存，请刷新核对")
            }
            // Later tags are checked against the confirmed account, so a tag repeated in the
            // selection is not created twice.
            account = verifiedAccount
        }
    }
}
