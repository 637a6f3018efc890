/*
 * Stands in wherever a callback is required but nothing should happen.
 */
package com.almevio.android.ui.todo

internal object EditTodoNoOp : () -> Unit {
    override fun invoke() = Unit
}
