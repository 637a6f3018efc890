/*
 * Dismisses the focused row by setting the shared focus state to null.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

internal class ClearFocusAction(
    private val focusState: MutableState<MobileTaskRow?>
) : () -> Unit {
    override fun invoke() { focusState.value = null }
}
