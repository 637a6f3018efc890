/*
 * Adds a single lazy-list item that shows the error text in a MobileErrorCard wired to onRefresh.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.lazy.LazyListScope

internal fun LazyListScope.mobileTaskBoardErrorItem(
    error: String,
    onRefresh: () -> Unit
) {
    item {
        MobileErrorCard(error, onRefresh)
    }
}
