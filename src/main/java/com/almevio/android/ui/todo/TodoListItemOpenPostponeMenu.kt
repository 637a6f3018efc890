/*
 * A no-argument action that shows the postpone menu by setting the shared state to true.
 */
package com.almevio.android.ui.todo

import androidx.compose.runtime.MutableState

internal class TodoListItemOpenPostponeMenu(
    private val showPostponeMenu: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        showPostponeMenu.value = true
    }
}
