/*
 * Renders 取消 (cancel) as plain text content for a Row-scoped slot.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.ComposableSingletonsMobilePortalScreens12() {
    Text("取消")
}
