/*
 * Renders the membership banner: a crown icon beside a title and subtitle, over a horizontal
 * gradient from tintStart into the near-opaque surface color. Both texts are chosen from the
 * state's loaded flag, the optional member info and the lifetime flag. Fixed fallback strings
 * cover missing data. Callers pass in every color, so the tint can vary without edits here.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.WorkspacePremium
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun MemberInfoRow(
    tintStart: Color,
    colors: ColorScheme,
    crownColor: Color,
    state: MobilePortalState,
    info: MobileMemberInfo?,
    isLifetime: Boolean
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                brush = Brush.horizontalGradient(
                    colors = listOf(tintStart, colors.surface.copy(alpha = 0.98f))
                )
            )
            .padding(horizontal = 16.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // With contentDescription null, screen readers skip the icon and rely on the text beside
        // it.
        Icon(
            imageVector = Icons.Outlined.WorkspacePremium,
            contentDescription = null,
            modifier = Modifier.size(28.dp),
            tint = crownColor
        )
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(3.dp)
        ) {
            // Until state.loaded is true, a "not yet updated" message shows whatever info holds.
            // Once loaded, a null info or null title falls back to an "entitlements pending check"
            // message.
            val infoTitle = if (state.loaded) info?.title ?: "权益待核对" else "会员信息尚未更新"
            Text(
                text = infoTitle,
                color = colors.onSurface,
                fontSize = 16.sp,
                fontWeight = FontWeight.ExtraBold
            )
            // isLifetime overrides any info subtitle with a fixed thank-you line. Otherwise a
            // missing subtitle becomes a prompt to refresh, noting that purchase is blocked until
            // entitlements are confirmed.
            val infoSubtitle = if (isLifetime) {
                "感谢你的长期支持，身份与权益长期有效。"
            } else {
                info?.subtitle ?: "请刷新后查看，确认权益前无法购买"
            }
            Text(
                text = infoSubtitle,
                color = colors.onSurfaceVariant,
                fontSize = 12.sp
            )
        }
    }
}
