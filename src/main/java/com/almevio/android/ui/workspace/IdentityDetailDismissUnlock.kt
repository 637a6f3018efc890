/*
 * Adapts two callbacks into one click handler, so both run on a single press.
 */
package com.almevio.android.ui.workspace

// Closes the dialog before starting the lifetime unlock flow.
internal class IdentityDetailDismissUnlock(
    private val onDismiss: () -> Unit,
    private val onUnlockLifetime: () -> Unit
) : () -> Unit {
    override fun invoke() {
        onDismiss()
        onUnlockLifetime()
    }
}
