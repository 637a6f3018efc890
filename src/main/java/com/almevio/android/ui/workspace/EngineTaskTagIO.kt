/*
 * Implements MobileTaskTagIO by passing load, ranks and ensure to the engine for a single owner.
 * After ensure, it fetches the current user so the TokenManager's saved user can be refreshed.
 */
package com.almevio.android.ui.workspace

import com.almevio.android.ui.notifications.MobileNoticeRequests
import com.almevio.android.utils.TokenManager

internal class EngineTaskTagIO(
    private val engine: MobileTaskTagEngine,
    private val owner: String,
    private val tokens: TokenManager
) : MobileTaskTagIO {
    override suspend fun load(): MobileLibraryAccount =
        engine.load(owner)

    override suspend fun ranks(): Map<String, List<String>> =
        engine.ranks(owner)

    override suspend fun ensure(tags: List<String>) {
        engine.ensure(tags, owner)
        val response = MobileNoticeRequests.api(owner).getCurrentUser()
        // A failed status, a false success flag, or a missing body or user gives null, and then
        // nothing is saved.
        val user = response.body()
            ?.takeIf { response.isSuccessful && it.success }
            ?.data?.user
        // Refresh the cached user only while this owner is still the signed-in session.
        if (owner == tokens.token && user != null && tokens.user?.id == user.id) {
            tokens.saveUser(user)
        }
    }
}
