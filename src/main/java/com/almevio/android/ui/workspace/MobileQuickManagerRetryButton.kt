/*
 * Renders a refresh icon button that calls onRetry, but only while the shared library state is not
 * busy, so a retry cannot be started over a pending one. The busy flag is read when the button
 * composes.
 */
package com.almevio.android.ui.workspace

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

internal class MobileQuickManagerRetryButton(
    private val onRetry: () -> Unit,
    private val state: MobileLibraryState
) {
    @Composable
    operator fun invoke() {
        IconButton(
            onClick = onRetry,
            enabled = !state.busy,
            content = { Icon(Icons.Filled.Refresh, contentDescription = null) }
        )
    }
}
