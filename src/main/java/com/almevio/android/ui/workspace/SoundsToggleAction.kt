/*
 * Callback that writes to a sounds flag held in MutableState.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

private class SoundsToggleAction(
    private val soundsState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Every call writes true, so repeated calls never turn it off.
        soundsState.value = true
    }
}
