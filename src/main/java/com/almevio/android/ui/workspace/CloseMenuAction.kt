/*
 * Closes a menu by writing false to its shared visibility state, so a repeat call changes nothing.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

private class CloseMenuAction(
    private val menuState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        menuState.value = false
    }
}
