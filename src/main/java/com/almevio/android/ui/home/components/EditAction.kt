/*
 * Wraps a no-argument edit callback in a function object that forwards each call to it.
 */
package com.almevio.android.ui.home.components

internal class EditAction(
    private val onEdit: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        onEdit()
    }
}
