/*
 * Sets the shared selected-field state to null, for use wherever a no-argument callback is
 * expected.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

internal class ClearFieldAction(
    private val fieldState: MutableState<MobileTaskField?>
) : () -> Unit {
    override fun invoke() { fieldState.value = null }
}
