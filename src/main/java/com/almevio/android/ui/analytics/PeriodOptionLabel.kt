/*
 * Renders the text of one period menu entry as a row: the option name, dimmed when locked and
 * semibold when selected, followed by a badge for VIP-only options.
 */
package com.almevio.android.ui.analytics

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.almevio.android.ui.components.ProBadge
import com.almevio.android.ui.components.XianMianBadge
import com.almevio.android.ui.theme.textSecondary

/** PeriodSelector 下拉项标签，VIP 专属项右侧显示徽章 */
internal class PeriodOptionLabel(
    private val option: PeriodOption,
    private val isSelected: Boolean,
    private val isLocked: Boolean,
    private val isVipUser: Boolean,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            // Locked state is worked out by the caller; here it only switches the color to
            // textSecondary.
            Text(
                text = option.name,
                color = if (isLocked) textSecondary else MaterialTheme.colorScheme.onSurface,
                fontSize = 14.sp,
                fontWeight = if (isSelected) FontWeight.SemiBold else FontWeight.Normal
            )
            // The badge depends on vipRequired alone, so a VIP-only option shows one even when
            // unlocked; isVipUser only picks which one, ProBadge for VIP users and XianMianBadge
            // otherwise.
            if (option.vipRequired) {
                if (isVipUser) ProBadge() else XianMianBadge()
            }
        }
    }
}
