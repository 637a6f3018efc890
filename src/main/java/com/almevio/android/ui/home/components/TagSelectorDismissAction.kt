/*
 * Wrapper that forwards every invocation directly to the supplied onDismiss callback.
 */
package com.almevio.android.ui.home.components

internal class TagSelectorDismissAction(
    private val onDismiss: () -> Unit
) : () -> Unit {
    override fun invoke() {
        onDismiss()
    }
}
