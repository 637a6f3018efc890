/*
 * Hides the menu, then runs the focus callback, for use as a menu item click.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

private class FocusMenuAction(
    private val onFocus: () -> Unit,
    private val menuState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // The flag is cleared first, so the menu is closed even if onFocus throws.
        menuState.value = false
        onFocus()
    }
}
