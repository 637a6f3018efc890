/*
 * Renders the bottom membership notice as a composable object: colours, free-day count and upgrade
 * callback are fixed at construction, and each invoke emits a centred column of a bold heading, a
 * wrapped explanation and a pill-shaped button whose taps go to onMembership.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * 底部会员提示：说明免费版可查看的天数，并提供升级入口。
 * 竖向堆叠 + 居中。
 */
internal class MobileImprintMembershipNote(
    private val colors: ColorScheme,
    private val imprintFreeDays: Int,
    private val onMembership: () -> Unit
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Full width with 14dp padding on all sides, and children are centred and spaced 6dp
        // apart.
        Column(
            Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 14.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            Text(
                "🔒 历史印记完好保存在云端",
                fontSize = 13.sp,
                color = colors.onSurface,
                fontWeight = FontWeight.Bold
            )
            // The free-day count is inserted as given, so 7 reads as 7 days, and centring with
            // 17sp line height keeps wrapped lines even.
            Text(
                "免费版可查看最近 ${imprintFreeDays} 天内的印记正文，升级会员即可随时翻阅与编辑全部历史。",
                fontSize = 11.5.sp,
                color = colors.onSurfaceVariant,
                textAlign = TextAlign.Center,
                lineHeight = 17.sp
            )
            // A 999dp corner radius exceeds half the button height, so the ends are fully round.
            Button(
                onClick = onMembership,
                shape = RoundedCornerShape(999.dp),
                contentPadding = PaddingValues(horizontal = 16.dp, vertical = 6.dp),
                content = { Text("升级会员") }
            )
        }
    }
}
