/*
 * Renders the header of a membership card as one left-aligned column: a status chip, a headline, a
 * benefits blurb and an optional validity line. `isPaid` picks one accent colour, a fixed green or
 * the theme primary. That colour is shared by the chip background, its dot and its text. The chip
 * text depends on `s.loaded` and `m`'s title. The last line depends on `isLifetime` and on `m`'s
 * remaining days and end value.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun MobileMemberItemContent(
    m: MobileMemberInfo?,
    isPaid: Boolean,
    isLifetime: Boolean,
    s: MobilePortalState,
    colors: ColorScheme,
) {
    Column(
        Modifier.fillMaxWidth().padding(horizontal = 2.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // chip
        val chipColor = if (isPaid) Color(0xFF167B64) else colors.primary
        // A 999dp corner radius is larger than any chip height, so both ends render fully round.
        // The fill is the accent colour at 12% alpha when paid and 11% otherwise, which keeps the
        // chip text readable.
        Surface(
            shape = RoundedCornerShape(999.dp),
            color = chipColor.copy(alpha = if (isPaid) 0.12f else 0.11f),
        ) {
            Row(
                modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(5.dp),
            ) {
                // A 6dp circle in the full accent colour, shown before the chip text.
                Box(
                    modifier = Modifier.size(6.dp).clip(CircleShape)
                        .background(if (isPaid) Color(0xFF167B64) else colors.primary),
                )
                // Until `s.loaded` is true, the chip shows the checking message whatever `m`
                // holds. After that it shows `m`'s title, or the fixed fallback when `m` or its
                // title is null.
                val chipText = when {
                    !s.loaded -> "正在核对权益"
                    else -> m?.title ?: "会员权益"
                }
                Text(
                    chipText,
                    color = if (isPaid) Color(0xFF167B64) else colors.primary,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
        }

        // The headline depends only on `isPaid`, not on whether loading has finished.
        Text(
            if (isPaid) "谢谢你，继续看得更深" else "升级会员，看得更深",
            color = colors.onSurface,
            fontSize = 22.sp,
            fontWeight = FontWeight.ExtraBold,
        )

        Text(
            "解锁全部历史回看、印记月/年历、标签档案与系统日历双向同步；同一账号多端权益自动同步。",
            color = colors.onSurfaceVariant,
            fontSize = 12.sp,
            lineHeight = 18.sp,
        )

        // `isLifetime` takes priority over any remaining or end data. Otherwise the line appears
        // only when `m` has a non-null `remaining` or a non-blank `end`.
        if (isLifetime) {
            Text("长期有效", color = colors.onSurfaceVariant, fontSize = 11.sp)
        } else if (m != null && (m.remaining != null || m.end.isNotBlank())) {
            // Missing parts are dropped before joining. For example, `remaining = 30` with a blank
            // `end` yields only "剩余 30 天" with no separator. When both are present, they are
            // joined with " · ".
            val parts = listOfNotNull(
                m.remaining?.let { "剩余 ${it} 天" },
                m.end.takeIf { it.isNotBlank() }?.let { "$it 到期" },
            ).joinToString(" · ")
            Text(parts, color = colors.onSurfaceVariant, fontSize = 11.sp)
        }
    }
}
