/*
 * Renders 订单号已复制 (order number copied) as plain text inside a lazy list item scope.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun LazyItemScope.ComposableSingletonsMobilePortalScreens15() {
    Text("订单号已复制")
}
