/*
 * Wraps a no-argument delete callback in a function object that forwards each call to it.
 */
package com.almevio.android.ui.home.components

internal class DeleteAction(
    private val onDelete: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        onDelete()
    }
}
