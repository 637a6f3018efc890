/*
 * Binds a fixed value to a save callback as a parameterless action.
 */
package com.almevio.android.ui.workspace

internal class SaveTagAction(
    private val onSave: (String) -> Unit,
    private val value: String,
) : () -> Unit {
    override fun invoke() = onSave(value)
}
