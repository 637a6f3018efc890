/*
 * Runs a confirmed cache clear: hides the prompt, sets clearing, then calls onClear with a handler
 * built from clearing and result.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

internal class ClearCacheAction(
    private val onClear: ((Boolean) -> Unit) -> Unit,
    private val cache: MutableState<Boolean>,
    private val clearing: MutableState<Boolean>,
    private val result: MutableState<Boolean?>
) : () -> Unit {
    override fun invoke() {
        cache.value = false
        clearing.value = true
        onClear(ClearCacheResultCallback(clearing, result))
    }
}
