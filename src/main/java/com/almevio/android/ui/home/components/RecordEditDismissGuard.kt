/*
 * Wraps the dismiss callback behind the saving flag.
 */
package com.almevio.android.ui.home.components

// Ignores dismiss requests while a save is in progress.
internal class RecordEditDismissGuard(private val saving: Boolean, private val onDismiss: () -> Unit) : () -> Unit {
    override fun invoke() {
        // saving is a plain Boolean fixed at construction, so a new guard must be built whenever
        // that flag changes.
        if (!saving) {
            onDismiss()
        }
    }
}
