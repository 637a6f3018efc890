/*
 * Wraps an error message and retry callback as lazy-list item content that renders
 * MobileErrorCard.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

private class MobileErrorCardItem(
    private val message: String,
    private val onRetry: () -> Unit,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(item: LazyItemScope) {
        // The LazyItemScope argument goes unused, and both constructor values pass straight
        // through.
        MobileErrorCard(message, onRetry)
    }
}
