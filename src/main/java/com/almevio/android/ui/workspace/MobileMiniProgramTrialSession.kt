/*
 * Tracks one pending hand-off to a link so that, on return, the app can choose between refreshing
 * membership and reporting an account change. begin records the owner, a random attempt ID and a
 * start time, and departed marks that the app was left. returned then clears the state and
 * compares owners. encoded serializes the whole object with Gson, and restored reads it back,
 * falling back to a fresh session when the stored data is invalid.
 */
package com.almevio.android.ui.workspace

import com.google.gson.Gson
import java.security.MessageDigest
import java.util.UUID

class MobileMiniProgramTrialSession {
    var pendingOwner: String? = null
        private set
    var attemptID: String? = null
        private set
    private var leftApp = false
    private var startedAt: Long? = null

    fun begin(raw: String, owner: String?, now: Long = System.currentTimeMillis() / 1000): String {
        // Null or blank owners are rejected, and a second begin is refused while one is pending;
        // in both cases no state changes.
        if (owner.isNullOrBlank()) throw IllegalArgumentException("请先登录 App，并在小程序核对同一账号。")
        if (pendingOwner != null) throw IllegalStateException("已有跳转待核对，请返回后刷新会员。")
        // The link is validated before any field is set, so an invalid URL leaves the session
        // untouched.
        val url = link(raw)
        pendingOwner = owner
        leftApp = false
        attemptID = UUID.randomUUID().toString()
        startedAt = now
        return url
    }

    fun returned(owner: String?, recovering: Boolean = false): ReturnAction {
        val launched = pendingOwner ?: return ReturnAction.NONE
        // A resume without a recorded departure keeps the attempt pending; recovering skips this
        // check.
        if (!leftApp && !recovering) return ReturnAction.NONE
        // State is cleared before the owners are compared, so each attempt yields REFRESH or
        // ACCOUNT_CHANGED at most once.
        cancel()
        return if (launched == owner) ReturnAction.REFRESH else ReturnAction.ACCOUNT_CHANGED
    }

    fun departed() {
        if (pendingOwner != null) leftApp = true
    }

    fun cancel() {
        pendingOwner = null
        leftApp = false
        attemptID = null
        startedAt = null
    }

    // Only sessions whose owner is a SHA-256 hex digest are persisted.
    fun encoded(): String? {
        val owner = pendingOwner ?: return null
        // The owner must be 64 lowercase hex characters, the form that digest produces.
        if (!owner.matches(Regex("[a-f0-9]{64}"))) return null
        return Gson().toJson(this)
    }

    companion object {
        /**
         * Input is trimmed first; only https links on the two hosts pass, with a token of 1 to 256
         * letters, digits, underscores or hyphens.
         */
        fun link(raw: String): String = raw.trim().takeIf {
            it.matches(Regex("https://(?:wxaurl\\.cn|wxmpurl\\.cn)/[A-Za-z0-9_-]{1,256}"))
        } ?: throw IllegalArgumentException("会员入口暂不可用，请更新测试版本或刷新会员核对权益。")

        fun digest(token: String?): String? {
            if (token.isNullOrBlank()) return null
            // Each byte becomes two lowercase hex characters, so a SHA-256 digest is 64 characters
            // long.
            return MessageDigest.getInstance("SHA-256").digest(token.toByteArray(Charsets.UTF_8))
                .joinToString("") { "%02x".format(it) }
        }

        // Falls back to an empty session unless the stored one is well-formed and started within the last two days.
        fun restored(raw: String?, now: Long = System.currentTimeMillis() / 1000): MobileMiniProgramTrialSession {
            val restored = runCatching {
                // Input of 2048 characters or more is passed as null, and parse failures are
                // caught; either way the result is a fresh session.
                Gson().fromJson(raw?.takeIf { it.length < 2048 }, MobileMiniProgramTrialSession::class.java)
            }.getOrNull()
            val restoredAt = restored?.startedAt
            return restored
                ?.takeIf {
                    // startedAt may be at most 300 seconds ahead of now and at most 172,800
                    // seconds behind it.
                    it.encoded() != null &&
                        runCatching { UUID.fromString(it.attemptID) }.isSuccess &&
                        restoredAt != null &&
                        restoredAt <= now + 300 &&
                        restoredAt >= now - 2 * 86_400
                } ?: MobileMiniProgramTrialSession()
        }
    }

    enum class ReturnAction { NONE, REFRESH, ACCOUNT_CHANGED }
}
