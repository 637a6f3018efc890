/*
 * A string callback that does nothing, for handler slots that need no action.
 */
package com.almevio.android.ui.todo

internal object TodoListViewIgnoreString : Function1<String, Unit> {
    override fun invoke(it: String) { }
}
