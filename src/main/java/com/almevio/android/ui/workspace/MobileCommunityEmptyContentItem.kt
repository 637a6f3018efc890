/*
 * Renders the placeholder line for an empty content list as a lazy-list item body, drawn in the
 * scheme's onSurfaceVariant color at 13sp; the scope argument is not used.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

internal fun MobileCommunityEmptyContentItem(
    colors: ColorScheme,
): @Composable LazyItemScope.() -> Unit = {
    Text(
        text = "这里还没有内容",
        color = colors.onSurfaceVariant,
        fontSize = 13.sp,
    )
}
