/*
 * Keeps one draft per account, day and seed in storage as a JSON receipt that pairs a random
 * version with the draft. read parses and validates the entry and turns any failure into one
 * IllegalStateException. write skips storing when the draft is unchanged and reads the entry back
 * to confirm it. clear removes the entry only while its version matches the caller's receipt, and
 * clearCorrupt removes it only when read fails.
 */
package com.almevio.android.ui.workspace

import com.google.gson.Gson
import com.google.gson.JsonParser
import java.security.MessageDigest
import java.util.UUID

class MobileComposerDraftCache(
    private val storage: MobileDraftStorage,
    account: Int,
    day: String,
    seed: String,
    private val current: () -> Boolean = { true }
) {
    val key: String

    init {
        // A non-positive account or an invalid day makes construction throw
        // IllegalArgumentException.
        require(account > 0 && MobileTodoEditorRules.validDay(day))
        // The seed is stored only as its SHA-256 hex digest.
        val digest = MessageDigest.getInstance("SHA-256")
            .digest(seed.toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it) }
        // The digest is 64 hex characters, two per SHA-256 byte.
        key = "mobile_record_draft_v1:$account:$day:$digest"
    }

    fun read(): MobileComposerReceipt? {
        // Runs before storage is touched, so nothing is read after the account check fails.
        check(current()) { "账号已切换，草稿未更改" }
        val serialized = storage.read(key) ?: return null
        return try {
            val root = JsonParser().parse(serialized).asJsonObject
            val value = root["value"].asJsonObject
            val result = MobileComposerDraft(
                start = value["start"].asLong,
                end = value["end"].asLong,
                text = value["text"].asString,
                tags = value.strings("tags"),
                rating = value["rating"].asInt,
                images = value.strings("images"),
                todoId = value["todoId"]?.takeIf { !it.isJsonNull }?.asInt,
                linkedTitle = value.text("linkedTitle"),
                intent = value["intent"].asString,
                pendingBody = value["pendingBody"]?.takeIf { it.isJsonObject }?.asJsonObject,
                timer = value["timer"]?.asBoolean ?: false
            )
            // Limits are text up to 10000 characters, rating 0 to 5, at most 9 images and 10 tags;
            // intent must be non-blank and end may equal start.
            check(result.text.length <= 10000)
            check(result.rating in 0..5)
            check(result.images.size <= 9)
            check(result.tags.size <= 10)
            check(result.intent.isNotBlank() && result.end >= result.start)
            check(value["tags"].isJsonArray && value["images"].isJsonArray)
            listOf("tags", "images").forEach { name ->
                value[name].asJsonArray.forEach {
                    // Every tag and image element must be a JSON string.
                    check(it.isJsonPrimitive && it.asJsonPrimitive.isString)
                }
            }
            check(
                !value.has("pendingBody") || value["pendingBody"].isJsonNull ||
                    value["pendingBody"].isJsonObject
            )
            val version = root["version"].asString
            check(version.isNotBlank())
            MobileComposerReceipt(version, result)
        } catch (e: Exception) {
            // Every parse or check failure becomes this same exception, and the stored entry is
            // left as it was.
            throw IllegalStateException("本机草稿暂时无法读取，请重试；不会覆盖原草稿")
        }
    }

    fun write(value: MobileComposerDraft): MobileComposerReceipt {
        check(current()) { "账号已切换，草稿未更改" }
        // A corrupt entry makes read throw here, so write never overwrites it; clearCorrupt has to
        // remove it first.
        val existing = read()
        // Data class equality compares every field, so an identical draft keeps its existing
        // version.
        if (existing != null && existing.value == value) return existing
        // A new version on each real change lets clear tell that a newer draft was stored.
        val receipt = MobileComposerReceipt(UUID.randomUUID().toString(), value)
        val serialized = Gson().toJson(receipt)
        // Read the entry back to make sure it was really stored.
        check(storage.write(key, serialized) && storage.read(key) == serialized) {
            "本机草稿未保存，请检查存储后重试"
        }
        return receipt
    }

    // Removes the stored draft only while it still carries the receipt's version.
    fun clear(receipt: MobileComposerReceipt?): Boolean =
        current() && receipt != null &&
            runCatching { read()?.version }.getOrNull() == receipt.version &&
            storage.remove(key) && storage.read(key) == null

    fun clearCorrupt(): Boolean {
        // Without this, read would throw on the account check and the catch would remove the
        // entry.
        if (!current()) return false
        return try {
            read()
            // A readable or absent entry is kept and gives false.
            false
        } catch (e: Exception) {
            storage.remove(key)
        }
    }
}
