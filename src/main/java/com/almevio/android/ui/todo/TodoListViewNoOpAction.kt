/*
 * A no-argument action that does nothing, for slots that need no action.
 */
package com.almevio.android.ui.todo

internal object TodoListViewNoOpAction : Function0<Unit> {
    override fun invoke() { }
}
