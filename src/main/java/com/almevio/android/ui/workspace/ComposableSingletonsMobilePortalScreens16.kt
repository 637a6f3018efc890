/*
 * Renders 订单与退款帮助 (order and refund help) as plain text for a Row-scoped slot.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.ComposableSingletonsMobilePortalScreens16() {
    Text("订单与退款帮助")
}
