/*
 * Wraps a no-argument dismiss callback in a function object that forwards each call to it.
 */
package com.almevio.android.ui.home.components

internal class DismissAction(
    private val onDismiss: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        onDismiss()
    }
}
