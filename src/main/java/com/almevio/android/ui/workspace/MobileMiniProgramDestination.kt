/*
 * Holds a link's target and timing, and releases its URL only after checking fixed expected values
 * and the current time in seconds.
 */
package com.almevio.android.ui.workspace

data class MobileMiniProgramDestination(
    val appId: String,
    val originalId: String,
    val path: String,
    val envVersion: String,
    val url: String,
    val createdAt: Long,
    val expiresAt: Long
) {
    // Accepts only the expected release target whose link was issued within the last 30 days
    // and is still valid for at least another minute.
    fun validated(now: Long = System.currentTimeMillis() / 1000): String {
        // Example: with now = 3,000,000, createdAt may be from 408,000 to 3,000,300, and expiresAt
        // must be above 3,000,060 and at most 5,592,300; any failed check throws
        // IllegalArgumentException.
        require(
            appId == "YOUR_WECHAT_APP_ID" &&
                originalId == "YOUR_MINI_PROGRAM_ORIGINAL_ID" &&
                path == "pages/member/member" &&
                envVersion == "release" &&
                createdAt in (now - 30 * 86_400)..(now + 300) &&
                expiresAt > now + 60 &&
                expiresAt <= now + 30 * 86_400 + 5 * 60 &&
                expiresAt > createdAt &&
                expiresAt - createdAt <= 30 * 86_400
        )
        // The URL must also pass the same host and token format check that begin applies.
        return MobileMiniProgramTrialSession.link(url)
    }

}
