/*
 * Draws a fixed small note as a lazy-list item, in the scheme's onSurfaceVariant color at 11sp;
 * the caller supplies the color scheme.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class MobileMemberSyncNote(
    private val colors: androidx.compose.material3.ColorScheme,
) {
    /**
     * invoke is an extension on LazyItemScope, so callers must put that scope in reach, for
     * example with with(...), before calling it.
     */
    @Composable
    operator fun LazyItemScope.invoke() {
        Text(
            "同一账号权益跨端同步，各端功能以实际提供为准。App 支持专注计时、趋势分析、日历同步等完整能力；详细导出等也可在网页版使用。",
            Modifier.padding(horizontal = 2.dp),
            color = colors.onSurfaceVariant,
            fontSize = 11.sp,
            )
    }
}
