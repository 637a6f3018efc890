/*
 * Renders 保存 (save) in bold as content for a Row-scoped slot; bold weight is the only styling.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

@Composable
internal fun RowScope.ComposableSingletonsMobilePortalScreens1() {
    Text("保存", fontWeight = FontWeight.Bold)
}
