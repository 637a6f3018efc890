/*
 * Supplies a zero-argument action that writes caller-owned state.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

// Raises the cache flag held by the preferences screen.
class CacheAction(private val cacheState: MutableState<Boolean>) : Function0<Unit> {
    /**
     * Always sets true, so repeated calls change nothing.
     */
    override fun invoke() { cacheState.value = true }
}
