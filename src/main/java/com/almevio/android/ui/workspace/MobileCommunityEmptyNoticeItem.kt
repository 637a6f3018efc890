/*
 * Renders the "no notices" placeholder as a lazy-list item body in the onSurfaceVariant color at
 * 13sp, ignoring the scope argument.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

internal fun MobileCommunityEmptyNoticeItem(
    colors: ColorScheme,
): @Composable LazyItemScope.() -> Unit = {
    Text(
        text = "暂无公告",
        color = colors.onSurfaceVariant,
        fontSize = 13.sp,
    )
}
