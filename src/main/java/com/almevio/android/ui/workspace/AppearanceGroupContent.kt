/*
 * Renders the appearance preference group, whose single row shows the current theme label and
 * opens the theme screen.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.almevio.android.ui.navigation.Screen
import com.almevio.android.ui.theme.MobileThemes

internal class AppearanceGroupContent(
    private val onNavigate: (Screen) -> Unit,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(item: LazyItemScope) {
        PreferenceGroup("外观") {
            // The key "system" gets a follow-system label. Any other key is resolved through
            // MobileThemes.selected and shows that theme's name.
            val label = if (MobileThemes.key.value == "system") "跟随系统" else MobileThemes.selected(MobileThemes.key.value).name
            PreferenceRow("主题", label) { onNavigate(Screen.Theme) }
        }
    }
}
