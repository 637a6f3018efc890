/*
 * A no-argument action that hides the postpone menu by setting the shared state to false.
 */
package com.almevio.android.ui.todo

import androidx.compose.runtime.MutableState

internal class TodoListItemClosePostponeMenu(
    private val showPostponeMenu: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        showPostponeMenu.value = false
    }
}
