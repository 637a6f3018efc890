/*
 * Renders 还没有订单 (no orders yet) as plain text inside a lazy list item scope.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun LazyItemScope.ComposableSingletonsMobilePortalScreens10() {
    Text("还没有订单")
}
