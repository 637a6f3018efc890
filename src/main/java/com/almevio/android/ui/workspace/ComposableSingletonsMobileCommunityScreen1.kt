/*
 * Provides one shared no-op composable that ignores its list and flag arguments.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.Composable

internal object ComposableSingletonsMobileCommunityScreen1 {
    @JvmField
    val noOpContent: @Composable (List<String>, Boolean) -> Unit = { _, _ ->
    }
}
