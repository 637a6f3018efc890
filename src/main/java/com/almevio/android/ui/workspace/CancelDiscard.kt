/*
 * A callback that lowers the discard flag before it calls onDiscard, so the flag is already false
 * when the handler runs.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

internal class CancelDiscard(
    private val onDiscard: () -> Unit,
    private val discard: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        discard.value = false
        onDiscard()
    }
}
