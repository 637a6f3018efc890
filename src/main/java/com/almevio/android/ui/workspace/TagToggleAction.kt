/*
 * Binds one tag to a toggle callback, passing it on each call.
 */
package com.almevio.android.ui.workspace

private class TagToggleAction(
    private val onToggle: (String) -> Unit,
    private val tag: String
) : () -> Unit {
    override fun invoke() = onToggle(tag)
}
