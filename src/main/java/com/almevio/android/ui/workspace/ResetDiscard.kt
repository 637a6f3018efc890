/*
 * Only lowers the discard flag; unlike CancelDiscard, it runs no handler.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

internal class ResetDiscard(private val discard: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        discard.value = false
    }
}
