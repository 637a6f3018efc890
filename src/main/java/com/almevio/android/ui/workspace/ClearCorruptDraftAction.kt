/*
 * Discards an unreadable cached draft. Only when the cache reports success does it clear the shown
 * cache error and the restored flag.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

private class ClearCorruptDraftAction(
    private val cache: MobileComposerDraftCache?,
    private val cacheError: MutableState<String?>,
    private val restored: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        if (cache?.clearCorrupt() == true) {
            setCacheError(cacheError, null)
            setRestored(restored, false)
        }
    }
}
