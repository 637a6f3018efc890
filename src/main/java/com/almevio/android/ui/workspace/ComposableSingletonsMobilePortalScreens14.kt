/*
 * Renders 加载更早订单 (load earlier orders) as plain text for a Row-scoped slot.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.ComposableSingletonsMobilePortalScreens14() {
    Text("加载更早订单")
}
