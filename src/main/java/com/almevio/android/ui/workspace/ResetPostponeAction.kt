/*
 * A no-argument callback that only sets the postpone flag back to false.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

internal class ResetPostponeAction(
    private val postponeState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        postponeState.value = false
    }
}
