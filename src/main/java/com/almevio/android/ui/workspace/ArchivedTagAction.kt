/*
 * Binds an archived tag's name to a callback as a parameterless action.
 */
package com.almevio.android.ui.workspace

internal class ArchivedTagAction(
    private val onAction: (String) -> Unit,
    private val name: String,
) : () -> Unit {
    override fun invoke() = onAction(name)
}
