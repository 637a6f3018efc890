/*
 * Callback that hides the abandoning prompt by setting its shared flag false.
 */
package com.almevio.android.ui.todo

import androidx.compose.runtime.MutableState

private class AbandoningDismissAction(private val abandoning: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        abandoning.value = false
    }
}
