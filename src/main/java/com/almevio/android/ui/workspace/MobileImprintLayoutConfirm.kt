/*
 * Confirm action that saves the chosen layout mode as the preferred one and then hands the same
 * value to onConfirm.
 */
package com.almevio.android.ui.workspace

import android.content.Context
import androidx.compose.runtime.MutableState

private class MobileImprintLayoutConfirm(
    private val context: Context,
    private val onConfirm: (MobileImprintImageLayoutMode) -> Unit,
    private val mode: MutableState<MobileImprintImageLayoutMode>
) : () -> Unit {
    override fun invoke() {
        // Written before onConfirm runs, so the stored preference already holds the value when the
        // caller reacts to it.
        MobileImprintGridRules.writePreferredLayoutMode(context, mode.value)
        onConfirm(mode.value)
    }
}
