/*
 * Renders 复制订单号 (copy order number) as plain text for a Row-scoped slot.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.ComposableSingletonsMobilePortalScreens11() {
    Text("复制订单号")
}
