/*
 * Builds a rounded, outlined card holding seven tappable rows, with a divider between each pair.
 * Six rows call onNavigate with a fixed Screen. The binding row instead sets the caller's binding
 * state to true, so the caller must observe that flag to react. Shadow and tonal elevation are
 * both zero, so only the 0.5 dp outline sets the card apart from its background.
 */
package com.almevio.android.ui.me

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Badge
import androidx.compose.material.icons.outlined.BarChart
import androidx.compose.material.icons.outlined.Link
import androidx.compose.material.icons.outlined.LocalOffer
import androidx.compose.material.icons.outlined.MenuBook
import androidx.compose.material.icons.outlined.Palette
import androidx.compose.material.icons.outlined.Tune
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.almevio.android.ui.navigation.Screen

/**
 * Declared on LazyItemScope, so it can only be called inside a lazy list item; colors is passed in
 * rather than read from the theme.
 */
@Composable
internal fun LazyItemScope.MeSurfaceItem(
    colors: ColorScheme,
    onNavigate: (Screen) -> Unit,
    binding: MutableState<Boolean>,
) {
    Surface(shape = RoundedCornerShape(20.dp), color = colors.surface, border = BorderStroke(0.5.dp, colors.outlineVariant), tonalElevation = 0.dp, shadowElevation = 0.dp) {
        Column {
            // Each row receives one color twice, the second copy at alpha 0.11, so both color
            // arguments always share a hue.
            MeRow("使用场景", Icons.Outlined.Badge, Color(0xFF5B5BD6), Color(0xFF5B5BD6).copy(alpha = 0.11f), onClick = { onNavigate(Screen.Scene) })
            MeDivider()
            MeRow("数据分析", Icons.Outlined.BarChart, Color(0xFF3E7BEA), Color(0xFF3E7BEA).copy(alpha = 0.11f), onClick = { onNavigate(Screen.Analytics) })
            MeDivider()
            // This is the only row that does not navigate; tapping it while binding is already
            // true changes nothing.
            MeRow("绑定微信", Icons.Outlined.Link, Color(0xFF167B64), Color(0xFF167B64).copy(alpha = 0.11f), onClick = { binding.value = true })
            MeDivider()
            MeRow("主题设置", Icons.Outlined.Palette, Color(0xFF7A5AF0), Color(0xFF7A5AF0).copy(alpha = 0.11f), onClick = { onNavigate(Screen.Theme) })
            MeDivider()
            MeRow("标签管理", Icons.Outlined.LocalOffer, Color(0xFF3E7BEA), Color(0xFF3E7BEA).copy(alpha = 0.11f), onClick = { onNavigate(Screen.TagManagement) })
            MeDivider()
            MeRow("印记", Icons.Outlined.MenuBook, Color(0xFFE07A2F), Color(0xFFE07A2F).copy(alpha = 0.11f), onClick = { onNavigate(Screen.DailyReview) })
            MeDivider()
            // No MeDivider follows the last row.
            MeRow("偏好设置", Icons.Outlined.Tune, Color(0xFF167B64), Color(0xFF167B64).copy(alpha = 0.11f), onClick = { onNavigate(Screen.Settings) })
        }
    }
}
