/*
 * Saves one fixed color string through onSave, sending a request with only the color field and an
 * empty set.
 */
package com.almevio.android.ui.workspace

import com.almevio.android.data.model.UpdateTodoRequest

internal class ColorSaveAction(
    private val onSave: (UpdateTodoRequest, Set<String>) -> Unit,
    private val color: String
) : () -> Unit {
    override fun invoke() {
        onSave(
            UpdateTodoRequest(color = color),
            emptySet(),
        )
    }
}
