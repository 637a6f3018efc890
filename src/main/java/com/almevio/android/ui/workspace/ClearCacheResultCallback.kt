/*
 * Receives the clear-cache outcome: turns clearing off, then copies the cleared flag into result
 * for the caller.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

internal class ClearCacheResultCallback(
    private val clearing: MutableState<Boolean>,
    private val result: MutableState<Boolean?>,
) : (Boolean) -> Unit {
    override fun invoke(
        cleared: Boolean,
    ) {
        clearing.value = false
        result.value = cleared
    }
}
