/*
 * Chooses one subscription row from the subscriptionType string and gives each case its own icon,
 * color and text. Matching is exact and case-sensitive, so any value other than the three known
 * types gets the upgrade prompt. Every case except lifetime routes taps to
 * onNavigateToVipSubscription.
 */
package com.almevio.android.ui.settings

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * 订阅部分
 */
private class SettingsSubscriptionSection(
    val subscriptionType: String,
    val onNavigateToVipSubscription: () -> Unit
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(scope: ColumnScope) {
        // The monthly and yearly rows keep the arrow and the navigation callback, so the user can
        // still open the VIP screen to move to a higher plan.
        when (subscriptionType) {
            "monthly" -> {
                SettingsItem(
                    icon = "💎",
                    iconColor = Color(0xFFEC4899),
                    title = "月度会员",
                    subtitle = "可升级至年度或终身会员 →",
                    showArrow = true,
                    onClick = onNavigateToVipSubscription
                )
            }
            "yearly" -> {
                SettingsItem(
                    icon = "⭐",
                    iconColor = Color(0xFF8B5CF6),
                    title = "年度会员",
                    subtitle = "可升级至终身会员 →",
                    showArrow = true,
                    onClick = onNavigateToVipSubscription
                )
            }
            "lifetime" -> {
                // Lifetime is the highest plan and has nothing to upgrade to, so this row hides
                // the arrow and passes a null onClick, which leaves it without any navigation
                // action.
                SettingsItem(
                    icon = "👑",
                    iconColor = Color(0xFFA855F7),
                    title = "终身会员",
                    subtitle = "你已解锁全部功能，感谢你的支持！",
                    showArrow = false,
                    onClick = null
                )
            }
            else -> {
                // Fallback for any unrecognized value, for example "free", or "Monthly" with a
                // capital M. It is shown as an invitation to upgrade.
                SettingsItem(
                    icon = "⭐",
                    iconColor = Color(0xFFA855F7),
                    title = "升级 VIP 会员",
                    subtitle = "解锁全部功能，让时间管理更高效",
                    showArrow = true,
                    onClick = onNavigateToVipSubscription
                )
            }
        }
    }
}
