/*
 * Saves the latest composer draft to the cache when its disposable effect leaves composition. It
 * skips the save if the draft was finished, the token no longer equals the owner, or a cache error
 * is already set.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.almevio.android.utils.TokenManager

private class DraftSaveDisposable(
    private val tokens: TokenManager,
    private val owner: String,
    private val scope: DisposableEffectScope,
    private val finished: MutableState<Boolean>,
    private val cacheError: MutableState<String?>,
    private val cache: MobileComposerDraftCache?,
    private val latest: State<MobileComposerDraft?>,
) : DisposableEffectResult {
    override fun dispose() {
        if (
            !getFinished(finished) &&
            tokens.token == owner &&
            getCacheError(cacheError) == null
        ) {
            // latest is read at dispose time, so the newest draft is written. Write failures are
            // swallowed so that dispose never throws.
            runCatching { cache?.write(getLatestDraft(latest)) }
        }
    }
}
