/*
 * A lazy-list header for the member-only theme section. It shows a row with a label, a
 * gold-gradient VIP pill and a right-aligned hint. The hint appears only for users who are not
 * members. The membership flag given at construction is the only input that changes what is drawn;
 * everything else is fixed styling.
 */
package com.almevio.android.ui.theme

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class VipLabelItem(
    private val isEffectiveMember: Boolean,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        // The row fills the full width and has a small top gap that separates it from the content
        // above. Its children are spaced 6dp apart and centred vertically, so the label, the pill
        // and the hint share one baseline area.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = "会员专享",
                style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontWeight = FontWeight.SemiBold,
            )
            // Modifier order matters here. Clipping to a 50 percent corner radius comes before the
            // background, so the gradient is painted only inside the rounded pill. Padding comes
            // after the background, so it adds coloured space around the text instead of
            // transparent margin.
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(50))
                    .background(
                        Brush.horizontalGradient(
                            listOf(
                                com.almevio.android.ui.theme.VipGoldStart,
                                com.almevio.android.ui.theme.VipGoldEnd,
                            ),
                        ),
                    )
                    .padding(horizontal = 7.dp, vertical = 2.dp),
                contentAlignment = Alignment.TopStart,
            ) {
                Text(
                    text = "VIP",
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Bold,
                    lineHeight = 12.sp,
                    color = Color.White,
                )
            }
            // The weighted spacer takes up all the leftover width and pushes the optional hint to
            // the row's end.
            Spacer(Modifier.weight(1f))
            // The hint is skipped for effective members. Without it, the spacer simply leaves the
            // right side empty.
            if (!isEffectiveMember) {
                Text(
                    text = "轻点即可实时试穿预览",
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
    }
}
