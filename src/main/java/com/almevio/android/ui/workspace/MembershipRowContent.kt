/*
 * Lays out a notice about the free plan's search range beside a pill-shaped button in one
 * horizontal row. Tapping the button calls onMembership, and all colors come from the given
 * ColorScheme.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
private fun MembershipRowContent(colors: ColorScheme, onMembership: () -> Unit) {
    // The 10dp spacing keeps the notice off the button, and vertical centering aligns the button
    // with wrapped text.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 14.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives the text the width left after the button, so long text wraps instead of
        // pushing the button out.
        Text(
            "免费版支持搜索近 30 天内的待办（收集箱不受限），更早的历史待办完好保存在云端。",
            modifier = Modifier.weight(1f),
            color = colors.onSurfaceVariant,
            fontSize = 12.sp,
            lineHeight = 17.sp,
        )
        // Compose clamps the 999dp radius to half the button's height, which gives a full pill
        // shape.
        Surface(
            onClick = onMembership,
            shape = RoundedCornerShape(999.dp),
            color = colors.primary,
        ) {
            Box(Modifier.padding(horizontal = 12.dp, vertical = 8.dp), contentAlignment = Alignment.Center) {
                Text("开通会员", color = colors.onPrimary, fontWeight = FontWeight.Bold, fontSize = 13.sp)
            }
        }
    }
}
