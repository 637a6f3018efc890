/*
 * Hides the menu, then runs the open callback, for use as a menu item click.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

private class OpenMenuAction(
    private val onOpen: () -> Unit,
    private val menuState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // The menu state is reset before onOpen, so the menu is closed even if onOpen throws.
        menuState.value = false
        onOpen()
    }
}
