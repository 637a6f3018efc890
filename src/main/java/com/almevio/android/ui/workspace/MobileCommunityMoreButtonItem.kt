/*
 * Renders a load-more text button as a lazy-list item that reports the "more" action, with no row,
 * to the shared onAction callback.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import com.google.gson.JsonObject

internal fun MobileCommunityMoreButtonItem(
    onAction: (String, JsonObject?) -> Unit,
    state: MobileCommunityState,
): @Composable LazyItemScope.() -> Unit = {
    // Disabled while state.loading is true, so no further "more" action is sent until that
    // flag turns false.
    TextButton(
        onClick = { onAction("more", null) },
        enabled = !state.loading,
    ) {
        Text("加载更多")
    }
}
