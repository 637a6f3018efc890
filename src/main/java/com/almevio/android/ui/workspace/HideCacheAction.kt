/*
 * Closes the cache prompt by setting its state to false, and does nothing else.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

internal class HideCacheAction(private val cache: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        cache.value = false
    }
}
