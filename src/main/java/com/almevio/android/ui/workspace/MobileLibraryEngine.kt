/*
 * Coordinates a library screen's reads and writes of quick records, tags and membership status
 * against MobileLibraryAPI, keyed by the login token that owner returns. Every request goes
 * through call, which checks before and after that the owner still equals the token the operation
 * started with, so an account switch mid-flight surfaces as CancellationException. load builds a
 * snapshot piece by piece according to the kind, while every change runs inside mutate, which
 * admits one at a time and fails rather than waits. Quick-record creation keeps a pending record
 * so that a create whose outcome was lost is not repeated.
 */
package com.almevio.android.ui.workspace

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.util.concurrent.CancellationException
import kotlinx.coroutines.sync.Mutex

/** Library engine for quick records and tags; cancels on account switch and guards against duplicate creates. */
class MobileLibraryEngine(
    private val api: MobileLibraryAPI,
    private val owner: () -> String?,
) {
    /**
     * Set just before a quick-record POST and cleared when that POST returns or is rejected; if
     * any other failure leaves it set, the next create must first find the earlier item on the
     * server.
     */
    private var pending: PendingCreate? = null

    /**
     * Only ever taken with tryLock, so a second change started while one runs throws instead of
     * queueing.
     */
    private val mutex: Mutex = Mutex()

    /**
     * A missing or blank owner counts as logged out and throws IllegalStateException.
     */
    private fun token(): String = owner()?.takeIf { it.isNotBlank() }
        ?: error("请先登录")

    /**
     * Comparing against the live owner catches a switch that happened after the token was
     * captured; load rethrows this exception past its catch-all.
     */
    private fun checkOwner(token: String) {
        if (owner() != token) throw CancellationException("账号已切换")
    }

    suspend fun call(
        path: String,
        token: String,
        method: String = "GET",
        body: JsonObject? = null,
    ): JsonObject {
        checkOwner(token)
        // The second check discards a response that arrived after the account changed, even though
        // the request itself completed.
        return api.call(path, method, body).also { checkOwner(token) }
    }

    suspend fun account(token: String): MobileLibraryAccount =
        MobileLibraryAccount.parse(call("/auth/me", token))

    private suspend fun quick(
        token: String,
    ): Pair<List<MobileQuickItem>, Int> {
        val data = MobileLibraryRules.data(call("/quick-buttons", token))
        // A zero, negative or missing limit fails the whole read instead of allowing unlimited
        // items.
        val limit = data["limit"].libNumber()?.toInt()?.takeIf { it > 0 }
            ?: error("快捷记录上限未能读取")
        val buttons = data["buttons"] as? JsonArray
            ?: error("快捷记录未能读取")
        // Ties in order fall back to id, so the list order is stable across loads.
        return buttons.map { MobileQuickItem.parse(it.asJsonObject) }
            .sortedWith(compareBy<MobileQuickItem> { it.order }.thenBy { it.id }) to limit
    }

    /**
     * QUICK loads account and quick items; TAGS loads account, tag usage and membership; any other
     * kind loads account, quick items and membership.
     */
    suspend fun load(kind: MobileLibraryKind): MobileLibrarySnapshot {
        val token = token()
        var snapshot = MobileLibrarySnapshot(account(token))
        if (kind != MobileLibraryKind.TAGS) {
            val (quick, limit) = quick(token)
            snapshot = snapshot.copy(quick = quick, limit = limit)
        }
        if (kind == MobileLibraryKind.TAGS) {
            val stats = MobileLibraryRules.data(call("/records/statistics?period=all", token))["tagStats"] as? JsonObject
                ?: error("标签用时未能读取")
            // Non-numeric entries are dropped and negative values clamp to 0.0.
            snapshot = snapshot.copy(
                stats = stats.entrySet().mapNotNull { entry ->
                    entry.value.libNumber()?.let { entry.key to maxOf(0.0, it) }
                }.toMap(),
            )
        }
        if (kind == MobileLibraryKind.QUICK) {
            checkOwner(token)
            return snapshot
        }
        // Membership info is optional; on failure the snapshot is returned without it.
        try {
            val data = MobileLibraryRules.data(call("/subscription/info", token))
            val subscription = data["subscription"].libObject()
            // access.active wins and subscription.isActive is the fallback; if both are missing,
            // active and status stay null.
            val active = data["access"].libObject()["active"].libBool() ?: subscription["isActive"].libBool()
            val status = active?.let {
                when {
                    // Lifetime outranks the active flag, so a lifetime plan reads as lifetime even
                    // when active is false.
                    subscription["planType"].libString() == "lifetime" -> "终身会员"
                    it -> if (subscription["planType"].libString() == "free") "体验期" else "会员"
                    else -> "免费版"
                }
            }
            snapshot = snapshot.copy(drill = active, membership = status)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
        }
        checkOwner(token)
        return snapshot
    }

    private suspend fun mutate(block: suspend (String) -> Unit) {
        if (!mutex.tryLock()) error("正在保存，请稍候")
        try {
            block(token())
        } finally {
            mutex.unlock()
        }
    }

    suspend fun saveQuick(draft: MobileQuickDraft, previous: MobileQuickItem?) = mutate { token ->
        val (items, limit) = quick(token)
        // One past the highest existing order, e.g. orders 0 and 2 give 3; with no items it is 0.
        val order = (items.maxOfOrNull { it.order } ?: -1) + 1
        val body = MobileLibraryRules.quickBody(draft, previous, order)
        if (previous != null) {
            // The fresh server copy must still equal the item the edit began from, otherwise
            // another page changed it.
            if (items.firstOrNull { it.id == previous.id } != previous) {
                error("快捷记录已在其他页面更新，请刷新后再编辑。")
            }
        } else {
            pending?.takeIf { it.owner == token }?.let { create ->
                // The earlier create is only confirmed once a new item with its body shows up;
                // without one it created nothing, and this create goes ahead.
                val confirmed = items.firstOrNull {
                    // The earlier create counts as confirmed only if an item exists whose id was
                    // absent before that POST and whose body matches ignoring sortOrder.
                    it.id !in create.ids &&
                        MobileLibraryRules.quickBody(MobileQuickDraft.from(it), null, it.order)
                            .signature() == create.body.signature()
                } != null
                pending = null
                // A retry of the same draft is already satisfied by the confirmed item, so no
                // second POST is sent.
                if (confirmed && body.signature() == create.body.signature()) return@mutate
            }
            // Checked after the pending create is resolved, since that item now counts toward the
            // limit.
            if (items.size >= limit) error("最多 $limit 个快捷记录，请先删除一个。")
            // The body is deep-copied so later changes to body cannot alter what is compared on
            // the next attempt.
            pending = PendingCreate(token, items.map { it.id }.toSet(), body.deepCopy())
        }
        val path = if (previous == null) "/quick-buttons" else "/quick-buttons/${previous.id}"
        try {
            MobileLibraryRules.data(call(path, token, if (previous == null) "POST" else "PUT", body))
            // Pending is cleared after success or an explicit rejection; any other failure keeps
            // it so the outcome must be confirmed before creating again.
            if (previous == null) pending = null
        } catch (error: MobileLibraryRejected) {
            if (previous == null) pending = null
            throw error
        }
    }

    suspend fun deleteQuick(item: MobileQuickItem) = mutate { token ->
        MobileLibraryRules.data(call("/quick-buttons/${item.id}", token, "DELETE"))
    }

    private suspend fun settings(token: String, key: String, transform: (List<String>) -> List<String>) {
        val current = account(token)
        val updated = current.settings.deepCopy().apply {
            add(key, Gson().toJsonTree(transform(current.settings[key].libStrings())))
        }
        MobileLibraryRules.data(call("/auth/profile", token, "PUT", JsonObject().apply { add("settings", updated) }))
    }

    suspend fun addTag(raw: String, known: Set<String>) = mutate { token ->
        val tag = MobileLibraryRules.tag(raw)
        val account = account(token)
        val archived = MobileLibraryRules.canonicalTags(account.archived)
        // Checked before the duplicate test so an archived tag points the user to restoring it.
        if (tag in archived) error("标签已归档，可在已归档中恢复")
        if (tag in MobileLibraryRules.canonicalTags(account.tags)) error("已经有这个标签了")
        val data = call("/users/tags", token, "POST", JsonObject().apply { addProperty("tagName", tag) })
        val confirmed = MobileLibraryAccount.parse(data)
        // Success needs the same account, the echoed tagName and the tag present in the returned
        // tags.
        if (confirmed.id != account.id || MobileLibraryRules.data(data)["tagName"].libString() != tag ||
            tag !in MobileLibraryRules.canonicalTags(confirmed.tags)) error("新建结果未确认，请刷新标签库")
    }

    suspend fun archive(tag: String, restore: Boolean) = mutate { token ->
        val account = account(token)
        val canonical = MobileLibraryRules.canonicalTags(account.tags)
        // Archiving needs the tag or a descendant path to still exist; restoring skips this check.
        if (!restore && canonical.none { it == tag || it.startsWith("$tag/") }) {
            error("标签已变更，请刷新")
        }
        // An archived tag that is missing from custom tags is re-added to them when restored.
        val restoreCustom = restore && tag in MobileLibraryRules.canonicalTags(account.archived) &&
            tag !in canonical
        // Every archived entry with this path is removed first, so archiving twice leaves a single
        // entry.
        val archivedTags = account.archived.filterNot { MobileTaskTagRules.path(it) == tag } + if (restore) emptyList() else listOf(tag)
        val settings = account.settings.deepCopy().apply {
            add("archivedTags", Gson().toJsonTree(archivedTags))
            if (restoreCustom) add("customTags", Gson().toJsonTree(account.tags + tag))
        }
        val data = call("/auth/profile", token, "PUT", JsonObject().apply { add("settings", settings) })
        val confirmed = MobileLibraryAccount.parse(data)
        // Archived membership in the response must equal !restore, and a re-added custom tag must
        // appear.
        if (confirmed.id != account.id || (tag in MobileLibraryRules.canonicalTags(confirmed.archived)) != !restore ||
            (restoreCustom && tag !in MobileLibraryRules.canonicalTags(confirmed.tags))) error("归档状态未确认，请刷新标签库")
    }

    suspend fun color(tag: String, hex: String) = mutate { token ->
        require(hex in MobileLibraryRules.swatches)
        val data = call("/users/tag-colors", token, "PUT", JsonObject().apply { addProperty(tag, hex) })
        if (MobileLibraryRules.data(data)["tagColors"].libObject()[tag].libString() != hex) error("标签颜色未确认，请刷新")
    }

    suspend fun rename(tag: String, raw: String) = mutate { token ->
        val next = MobileLibraryRules.tag(raw)
        // An unchanged name sends no request.
        if (next == tag) return@mutate
        val data = MobileLibraryRules.data(call("/users/tags/rename", token, "PUT", JsonObject().apply {
            addProperty("oldName", tag); addProperty("newName", next)
        }))
        if (data.text("oldName") != tag || data.text("newName") != next || data["customTags"]?.isJsonArray != true) {
            error("改名结果未确认，请刷新")
        }
    }

    suspend fun deleteTag(tag: String) = mutate { token ->
        val data = MobileLibraryRules.data(call("/users/tags", token, "DELETE", JsonObject().apply {
            addProperty("tagName", tag)
        }))
        if (data.text("tagName") != tag || data["customTags"]?.isJsonArray != true ||
            MobileLibraryRules.canonicalTags(data.strings("customTags")).any { it == tag || it.startsWith("$tag/") }) {
            error("删除结果未确认，请刷新核对")
        }
    }

    /**
     * Dropping sortOrder lets two bodies match on content alone, e.g. the same draft saved at
     * order 3 and order 5.
     */
    private fun JsonObject.signature(): JsonObject = deepCopy().also { it.remove("sortOrder") }

    private data class PendingCreate(
        val owner: String,
        val ids: Set<Int>,
        val body: JsonObject,
    )
}
