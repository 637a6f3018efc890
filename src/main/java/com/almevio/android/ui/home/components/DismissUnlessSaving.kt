/*
 * Calls onDismiss only when saving is false; saving is fixed at construction.
 */
package com.almevio.android.ui.home.components

internal class DismissUnlessSaving(
    private val saving: Boolean,
    private val onDismiss: () -> Unit
) : Function0<Unit> {

    override fun invoke() {
        if (!saving) onDismiss()
    }
}
