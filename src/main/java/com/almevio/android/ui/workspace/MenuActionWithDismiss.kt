/*
 * Wraps any action so that a click hides the menu and then runs it.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

private class MenuActionWithDismiss(
    private val action: () -> Unit,
    private val menuState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // The flag is cleared before the action runs, so an action that reopens the menu leaves it
        // open.
        menuState.value = false
        action()
    }
}
