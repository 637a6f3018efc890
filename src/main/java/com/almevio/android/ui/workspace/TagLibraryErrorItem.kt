/*
 * Shows an error message with a retry action as one tag library list item by passing both to
 * MobileErrorCard.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/** Error card shown as one item of the tag library list. */
@Composable
internal fun LazyItemScope.TagLibraryErrorItem(
    message: String,
    onRetry: () -> Unit,
) {
    MobileErrorCard(message, onRetry)
}
