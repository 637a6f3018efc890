/*
 * Function object that forwards a drag-end event to its supplied callback unchanged.
 */
package com.almevio.android.ui.todo

internal class DayTodoItemDragEndB(
    private val onDragEnd: () -> Unit
) : () -> Unit {
    override fun invoke() {
        onDragEnd()
    }
}
