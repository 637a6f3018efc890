/*
 * Clears the pending action by setting its state to null when invoked.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

private class MobileTagLibraryScreenActionReset(
    private val action: MutableState<String?>
) : Function0<Unit> {
    override fun invoke() {
        action.value = null
    }
}
