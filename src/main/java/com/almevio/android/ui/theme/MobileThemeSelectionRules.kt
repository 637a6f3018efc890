/*
 * Decides whether a wallpaper tap previews or permanently applies, from the theme key and
 * membership.
 */
package com.almevio.android.ui.theme

/**
 * Mobile 壁纸选择规则。
 * 非会员：点击普通壁纸（包括系统）直接持久应用；点击 VIP 壁纸仅预览。
 * 会员：点击任意壁纸（包括系统）立即持久应用。
 */
object MobileThemeSelectionRules {
    fun resolveClick(
        clickedKey: String,
        isEffectiveMember: Boolean,
    ): ThemeClickAction {
        // "system" is excluded before the VIP lookup, so it always applies permanently. For
        // example, a non-member tapping a VIP key gets PREVIEW_VIP.
        val clickingVipTheme = clickedKey != "system" && MobileThemes.isVip(clickedKey)
        return when {
            clickingVipTheme && !isEffectiveMember -> ThemeClickAction.PREVIEW_VIP
            else -> ThemeClickAction.APPLY_PERMANENT
        }
    }
}
