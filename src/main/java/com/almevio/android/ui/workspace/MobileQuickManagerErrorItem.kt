/*
 * Adapts MobileErrorCard to the callable-item pattern, passing message and retry callback straight
 * through.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.Composable

internal class MobileQuickManagerErrorItem(
    private val message: String,
    private val onRetry: () -> Unit
) {
    @Composable
    operator fun invoke() {
        MobileErrorCard(message, onRetry)
    }
}
