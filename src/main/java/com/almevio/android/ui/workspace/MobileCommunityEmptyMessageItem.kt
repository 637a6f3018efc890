/*
 * Renders the "no personal messages" placeholder as a lazy-list item body in onSurfaceVariant at
 * 13sp; the scope argument goes unused.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

internal fun MobileCommunityEmptyMessageItem(
    colors: ColorScheme,
): @Composable LazyItemScope.() -> Unit = {
    Text(
        text = "暂无个人消息",
        color = colors.onSurfaceVariant,
        fontSize = 13.sp,
    )
}
