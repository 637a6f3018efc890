/*
 * Keeps one open timer per account under the settings key "openRecord", and starts, edits,
 * discards or finishes it by writing the whole settings object back. Each public call runs under a
 * mutex that fails rather than waits. It resolves the session token and reads the account through
 * a token-scoped api. After every remote step it checks the owner again, so a switch of account
 * aborts the call. Finishing writes a local receipt before saving, so a retry can tell whether the
 * day-split bodies already reached the server; while a receipt is pending, edit and discard are
 * refused.
 */
package com.almevio.android.ui.workspace

import com.google.gson.Gson
import com.google.gson.JsonNull
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.sync.Mutex

/**
 * owner is read again on every check, so it must return the live session token or null when signed
 * out.
 */
internal class MobileTimerEngine(
    private val api: MobileTimerAPI,
    private val receipts: MobileTimerReceipts,
    private val owner: () -> String?,
) {
    private val mutex = Mutex()

    /**
     * Passing expectedOwner pins an action to the account that was shown when it began; a null or
     * empty token fails before any network call.
     */
    private fun session(expectedOwner: String? = null): String {
        val token = owner()?.takeIf { it.isNotEmpty() } ?: error("请先登录")
        if (expectedOwner != null && expectedOwner != token) {
            error("账号已切换，请返回后重试")
        }
        return token
    }

    /**
     * Runs after each suspending call, so nothing read or written under a token is acted on once
     * the session belongs to someone else.
     */
    private fun checkOwner(token: String) {
        if (owner() != token) error("账号已切换，请刷新")
    }

    /**
     * The key uses the start time, not the content, so it stays the same when only the text
     * changes; for example, the receipt is still found after the content is edited.
     */
    private fun key(
        account: MobileTimerAccount,
        value: MobileOpenRecord,
    ) = "${account.id}-${fingerprint(value.startTime)}"

    /**
     * tryLock means a second tap fails at once instead of queueing a duplicate finish; finally
     * releases the lock even when block throws.
     */
    private suspend fun exclusive(block: suspend () -> Unit) {
        if (!mutex.tryLock()) error("计时正在保存，请稍候")
        try {
            block()
        } finally {
            mutex.unlock()
        }
    }

    suspend fun begin(
        content: String,
        todoId: Int? = null,
        now: Long = System.currentTimeMillis(),
        todoViewDate: String? = null,
        tags: List<String>? = null,
        expectedOwner: String? = null,
    ) {
        exclusive {
            val token = session(expectedOwner)
            val probe = api.scoped(token)
            val trimmed = content.trim()
            if (trimmed.isEmpty()) error("先写下现在要做的事")
            val account = probe.me()
            checkOwner(token)
            // Only one timer may be open per account.
            if (account.hasOpenPayload) error("还有一件事正在计时，请先结束或放弃当前计时。")
            // The second element of the parse result holds the tags. If parsing finds none, the
            // normalized caller tags are used, or null when none were passed.
            val effectiveTags = MobileRecordTags.parse(
                trimmed,
                tags ?: emptyList(),
            ).second
            val record = MobileOpenRecord(
                trimmed,
                iso(now),
                iso(now),
                todoId,
                if (todoId != null) todoViewDate else null,
                effectiveTags.takeIf { it.isNotEmpty() } ?: tags?.let(MobileRecordTags::normalize),
            )
            // The settings are copied and only openRecord is replaced, so other keys survive and
            // the fetched account is not changed.
            val settings = account.settings.deepCopy()
            settings.add("openRecord", Gson().toJsonTree(record))
            probe.settings(settings)
            checkOwner(token)
        }
    }

    suspend fun finish(
        value: MobileOpenRecord,
        now: Long = System.currentTimeMillis(),
        expectedOwner: String? = null,
    ) {
        exclusive {
            val token = session(expectedOwner)
            val probe = api.scoped(token)
            val account = probe.me()
            checkOwner(token)
            val currentKey = key(account, value)
            // A stored receipt means an earlier finish may already have reached the server.
            var receipt = receipts.read(currentKey)
            val restored = receipt != null
            // A receipt made for different timer contents cannot be reused for this one.
            if (receipt != null && receipt.fingerprint != value.fingerprint) {
                error("上次保存结果尚未确认，请先核对时间轴。")
            }
            // When a receipt exists, the server may already have cleared or changed openRecord, so
            // the match is only required on a first attempt.
            if (!restored && !value.same(account.open)) {
                error("计时已在其他页面或设备更新，请刷新。")
            }
            // Reusing the stored end rebuilds the same bodies, which probe.contains needs in order
            // to find an earlier save.
            val end = receipt?.end ?: now
            val bodies = bodies(
                value,
                end,
                legacyTags = restored && receipt?.tagVersion == null && value.tagSnapshot == null,
            )
            // The receipt is written before the save, so an interruption after the save still
            // leaves evidence for the retry.
            if (receipt == null) {
                receipt = MobileTimerReceipt(value.fingerprint, end, false, 2)
                receipts.write(currentKey, receipt)
            }
            if (!receipt.saved) {
                // On rejection the receipt is dropped, so the next attempt starts fresh. A retry
                // saves again only when the bodies are not found on the server.
                val found = restored && probe.contains(bodies)
                checkOwner(token)
                if (!found) {
                    try {
                        probe.save(bodies)
                    } catch (e: MobileTimerRejected) {
                        checkOwner(token)
                        receipts.remove(currentKey)
                        throw e
                    }
                }
                checkOwner(token)
                // Storing saved=true lets a later retry skip straight to clearing openRecord.
                receipt.saved = true
                receipts.write(currentKey, receipt)
            }
            val fresh = probe.me()
            checkOwner(token)
            // openRecord is cleared only if it still holds this timer, so a timer started
            // elsewhere in the meantime is kept.
            if (value.same(fresh.open)) {
                val settings = fresh.settings.deepCopy()
                settings.add("openRecord", JsonNull.INSTANCE)
                probe.settings(settings)
                checkOwner(token)
            }
            receipts.remove(currentKey)
        }
    }

    suspend fun edit(
        value: MobileOpenRecord,
        content: String,
        start: Long,
        now: Long = System.currentTimeMillis(),
        expectedOwner: String? = null,
    ) {
        exclusive {
            val token = session(expectedOwner)
            val probe = api.scoped(token)
            val trimmed = content.trim()
            // Content must be 1 to 5000 characters after trimming, and the start may not be later
            // than now.
            if (trimmed.isEmpty() || trimmed.length > 5000 || start > now) {
                error("请填写内容，开始时间不能晚于现在。")
            }
            val account = probe.me()
            checkOwner(token)
            if (!value.same(account.open)) error("计时已在其他页面或设备更新，请刷新。")
            val edited = value.copy(content = trimmed, startTime = iso(start))
            // Both the old and the new start are checked, because the key follows the start time.
            if (
                receipts.read(key(account, value)) != null ||
                receipts.read(key(account, edited)) != null
            ) {
                error("上次结束计时的结果待核对，请先恢复，暂不能修改。")
            }
            val settings = account.settings.deepCopy()
            // Editing the stored JSON, not rebuilding it, keeps any fields that MobileOpenRecord
            // does not set.
            val record = settings.getAsJsonObject("openRecord").deepCopy()
            record.addProperty("content", trimmed)
            record.addProperty("startTime", iso(start))
            record.add(
                "tags",
                Gson().toJsonTree(
                    if (trimmed == value.content) value.tags
                    else MobileRecordTags.parse(trimmed, value.tags).second,
                ),
            )
            settings.add("openRecord", record)
            probe.settings(settings)
            checkOwner(token)
        }
    }

    suspend fun discard(
        value: MobileOpenRecord,
        expectedOwner: String? = null,
    ) {
        exclusive {
            val token = session(expectedOwner)
            val probe = api.scoped(token)
            val account = probe.me()
            checkOwner(token)
            // The pending receipt is checked before the match, so a half-finished save is not
            // thrown away.
            if (receipts.read(key(account, value)) != null) {
                error("上次保存结果待核对，请先结束计时以恢复，或核对时间轴。")
            }
            if (!value.same(account.open)) error("计时已更新，请刷新。")
            val settings = account.settings.deepCopy()
            settings.add("openRecord", JsonNull.INSTANCE)
            probe.settings(settings)
            checkOwner(token)
        }
    }

    companion object {
        /**
         * Gives 64 lowercase hex characters.
         */
        fun fingerprint(value: String) = MessageDigest.getInstance("SHA-256")
            .digest(value.toByteArray())
            .joinToString("") { "%02x".format(it) }

        /**
         * UTC with milliseconds; for example, 0 gives "1970-01-01T00:00:00.000Z".
         */
        fun iso(at: Long) = SimpleDateFormat(
            "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
            Locale.US,
        ).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date(at))

        /**
         * Same format without milliseconds, so sub-second parts are cut off.
         */
        fun recordIso(at: Long) = SimpleDateFormat(
            "yyyy-MM-dd'T'HH:mm:ssXXX",
            Locale.US,
        ).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date(at))

        fun bodies(
            open: MobileOpenRecord,
            end: Long,
            zone: TimeZone = TimeZone.getDefault(),
            legacyTags: Boolean = false,
        ): List<MobileTimerBody> {
            val start = open.start ?: error("开始时间无法识别")
            // Anything shorter than 60,000 ms is refused before any body is built.
            if (end - start < 60_000) {
                error("未满 1 分钟，请继续计时；不需要记录时可以放弃。")
            }
            var cursor = start
            val result = mutableListOf<MobileTimerBody>()
            // Hashtags are removed to form the title; content such as "#work" becomes blank and
            // falls back to the full content.
            val titleValue = if (legacyTags) {
                open.content.replace(Regex("#[\\p{L}\\p{N}_/]+"), "")
                    .trim()
                    .ifBlank { open.content }
            } else open.title
            val tagsValue = if (legacyTags) {
                // Tags are taken from the hashtags in order of appearance, with duplicates
                // removed.
                Regex("#([\\p{L}\\p{N}_/]+)").findAll(open.content)
                    .map { it.groupValues[1] }
                    .distinct()
                    .toList()
            } else open.tags
            // One body per local calendar day the timer spans.
            while (cursor < end) {
                // Finds the next local midnight after cursor in zone; for example, 23:30 to 00:45
                // gives two bodies, 23:30–00:00 and 00:00–00:45.
                val next = Calendar.getInstance(zone).apply {
                    timeInMillis = cursor
                    set(Calendar.HOUR_OF_DAY, 0)
                    set(Calendar.MINUTE, 0)
                    set(Calendar.SECOND, 0)
                    set(Calendar.MILLISECOND, 0)
                    add(Calendar.DATE, 1)
                }.timeInMillis
                val chunkEnd = minOf(next, end)
                result.add(
                    MobileTimerBody(
                        recordIso(cursor),
                        recordIso(chunkEnd),
                        titleValue,
                        tagsValue,
                        result.isEmpty().takeIf { it }?.let { open.content },
                        open.todoId,
                    )
                )
                cursor = chunkEnd
            }
            return result
        }
    }
}
