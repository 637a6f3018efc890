/*
 * Wraps a mode state as a function: calling it with a layout mode writes that mode into the shared
 * state.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

/** Publishes the chosen layout mode to the sheet's mode state. */
private class MobileImprintLayoutModeSetter(
    private val modeState: MutableState<MobileImprintImageLayoutMode>,
) : (MobileImprintImageLayoutMode) -> Unit {
    override fun invoke(mode: MobileImprintImageLayoutMode) {
        modeState.value = mode
    }
}
