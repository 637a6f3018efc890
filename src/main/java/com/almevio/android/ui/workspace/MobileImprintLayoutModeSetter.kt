/*
 * Callback that writes each chosen layout mode into the shared state, which
 * MobileImprintLayoutConfirm later reads and saves.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

private class MobileImprintLayoutModeSetter(
    private val mode: MutableState<MobileImprintImageLayoutMode>
) : (MobileImprintImageLayoutMode) -> Unit {
    override fun invoke(it: MobileImprintImageLayoutMode) {
        mode.value = it
    }
}
