/*
 * Lays out a header row with a wrapping hint text on the left and, once library data has loaded, a
 * pill badge on the right showing items used against the limit. Every input arrives through the
 * constructor; the row holds no state of its own between compositions.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class MobileQuickManagerHeaderRow(
    private val limit: Int,
    private val colors: ColorScheme,
    private val state: MobileLibraryState,
    private val snapshot: MobileLibrarySnapshot?,
    private val list: List<MobileQuickItem>
) {
    @Composable
    operator fun invoke() {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 2.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // A limit of zero or less is treated as no cap: the hint drops its maximum-count
            // sentence and the badge below is hidden.
            val trailingLimit = if (limit > 0) "最多 $limit 个。" else ""
            Text(
                text = "在首页点一下，有时间段就记一条，没设时间段就从现在开始计时。长按可选择专注或快速记录。$trailingLimit",
                modifier = Modifier.weight(1f),
                color = colors.onSurfaceVariant,
                fontSize = 12.sp,
                lineHeight = 18.sp
            )
            // The badge needs a loaded state, a non-null snapshot and a positive limit; missing
            // any of them leaves only the hint.
            if (state.loaded && snapshot != null && limit > 0) {
                Box(
                    modifier = Modifier.clip(RoundedCornerShape(999.dp)).background(colors.primary.copy(alpha = 0.1f)).padding(horizontal = 9.dp, vertical = 3.dp)
                ) {
                    Text(
                        text = "${list.size} / $limit",
                        color = colors.primary,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
        }
    }
}
