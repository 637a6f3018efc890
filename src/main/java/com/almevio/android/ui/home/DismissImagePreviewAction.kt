package com.almevio.android.ui.home

/**
 * Click handler that only forwards to onDismiss.
 */
internal class DismissImagePreviewAction(
    private val onDismiss: () -> Unit
) : () -> Unit {
    override fun invoke(): Unit {
        onDismiss()
    }
}
