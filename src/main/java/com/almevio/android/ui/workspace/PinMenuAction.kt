/*
 * Hides the menu, then runs the pin callback, for use as a menu item click.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

private class PinMenuAction(
    private val onPin: () -> Unit,
    private val menuState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // Closing comes first, matching the other dismiss-then-run menu actions.
        menuState.value = false
        onPin()
    }
}
