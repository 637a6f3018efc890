/*
 * Hides the menu, then runs the move-to-top callback, for use as a menu item click.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

private class MoveTopMenuAction(
    private val onMoveTop: () -> Unit,
    private val menuState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // The flag is cleared before onMoveTop runs, so the menu is closed even if the callback
        // throws.
        menuState.value = false
        onMoveTop()
    }
}
