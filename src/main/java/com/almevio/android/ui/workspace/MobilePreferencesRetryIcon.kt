/*
 * Shows a filled refresh icon inside an icon button that calls onRetry on click. It is declared on
 * RowScope, so it can only be called inside a RowScope receiver such as a Row's content lambda.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.MobilePreferencesRetryIcon(onRetry: () -> Unit) {
    IconButton(onClick = onRetry) {
        Icon(Icons.Filled.Refresh, contentDescription = null)
    }
}
