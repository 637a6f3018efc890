/*
 * Forwards a dismiss request only while the editor is not locked.
 */
package com.almevio.android.ui.todo

internal class EditTodoDismissIfUnlocked(
    private val locked: Boolean,
    private val onDismiss: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        if (!locked) onDismiss()
    }
}
