/*
 * Shows a modal bottom sheet that lists six fixed themes as cards, each with a name, a description
 * and four colour swatches. Tapping a card passes its key to onThemeSelected and then closes the
 * sheet through onDismiss. The card that is highlighted is the one whose key equals selectedTheme
 * exactly. The same string keys drive the list, the swatch lookup in getThemePreviewColors and the
 * name lookup in getThemeName, so a new or renamed theme has to be changed in all three places.
 */
package com.almevio.android.ui.todo

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * 主题选择底部弹窗
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ThemePickerBottomSheet(
    selectedTheme: String,
    onThemeSelected: (String) -> Unit,
    onDismiss: () -> Unit
) {
    // Swiping the sheet away and tapping a card both end in the same onDismiss callback, so the
    // caller closes the sheet in one place.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        containerColor = MaterialTheme.colorScheme.surface
    ) {
        // The content is left-aligned and padded 16dp on each side, so the title and the cards
        // share the same left edge.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = "选择主题",
                modifier = Modifier.padding(bottom = 16.dp),
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold
            )

            // 主题选项列表
            val themes = listOf(
                ThemeOption("default", "默认主题", "经典便签纸风格"),
                ThemeOption("candy-rainbow", "糖果彩虹", "鲜艳多彩，充满活力"),
                ThemeOption("gradient-dream", "渐变梦幻", "柔和渐变，梦幻色彩"),
                ThemeOption("neon-night", "霓虹夜色", "深色背景，霓虹边框"),
                ThemeOption("modern-chic", "摩登时尚", "黑白简约，时尚大气"),
                ThemeOption("pastel-soft", "马卡龙柔", "柔和马卡龙色，温馨舒适")
            )

            // The 16dp bottom padding keeps the last card clear of the bottom edge of the sheet.
            LazyColumn(
                modifier = Modifier.padding(bottom = 16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // onThemeSelected runs before onDismiss so the new key is recorded before the
                // sheet closes. The highlight uses plain string equality: with selectedTheme
                // "neon-night" only the fourth card is marked, and a value that matches no key
                // leaves every card unmarked.
                items(themes) { theme ->
                    ThemeOptionCard(
                        option = theme,
                        isSelected = selectedTheme == theme.key,
                        onClick = {
                            onThemeSelected(theme.key)
                            onDismiss()
                        }
                    )
                }
            }
        }
    }
}

/**
 * 主题选项卡片
 */
@Composable
private fun ThemeOptionCard(
    option: ThemeOption,
    isSelected: Boolean,
    onClick: () -> Unit
) {
    // The selected flag changes three things: the fill becomes primaryContainer, the border grows
    // from 1dp to 2dp, and the border colour goes from outline at half alpha to primary.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onClick() },
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(
            containerColor = if (isSelected)
                MaterialTheme.colorScheme.primaryContainer
            else
                MaterialTheme.colorScheme.surface
        ),
        border = BorderStroke(
            width = if (isSelected) 2.dp else 1.dp,
            color = if (isSelected)
                MaterialTheme.colorScheme.primary
            else
                MaterialTheme.colorScheme.outline.copy(alpha = 0.5f)
        )
    ) {
        // SpaceBetween pushes the swatch row (and the check icon, when it is shown) to the right
        // edge, while the weighted text column takes the remaining width.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives the text column only the width that is left after the swatches and
            // the optional icon. A long description therefore wraps instead of pushing the
            // swatches out of the card.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                Text(
                    text = option.name,
                    color = MaterialTheme.colorScheme.onSurface,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.SemiBold
                )
                // The description uses onSurfaceVariant at 13sp so that it reads as secondary to
                // the 16sp name above it.
                Text(
                    text = option.description,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 13.sp
                )
            }

            // 颜色预览
            Row(
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Every branch of getThemePreviewColors returns four colours. The row is therefore
                // always 4 × 24dp plus 3 × 4dp of gaps, which is 108dp wide.
                getThemePreviewColors(option.key).forEach { color ->
                    Box(
                        modifier = Modifier
                            .size(24.dp)
                            .background(color, RoundedCornerShape(4.dp))
                    )
                }
            }

            // The spacer and the icon are composed only for the selected card. That card's text
            // column is 36dp (12 + 24) narrower than in the other cards, so its text may wrap
            // differently.
            if (isSelected) {
                Spacer(Modifier.width(12.dp))
                Icon(
                    imageVector = Icons.Default.Check,
                    contentDescription = "已选中",
                    modifier = Modifier.size(24.dp),
                    tint = MaterialTheme.colorScheme.primary
                )
            }
        }
    }
}

/**
 * 获取主题预览颜色
 */
private fun getThemePreviewColors(themeKey: String): List<Color> {
    // Keys must match exactly. Any key not listed, including a wrong case or a typo, falls through
    // to the four neutral greys instead of failing.
    return when (themeKey) {
        "modern-chic" -> listOf(
            Color(0xFFFFFFFF),
            Color(0xFF000000),
            Color(0xFFE0E0E0),
            Color(0xFF424242)
        )
        "neon-night" -> listOf(
            Color(0xFF1A1A2E),
            Color(0xFFFFEB3B),
            Color(0xFF2196F3),
            Color(0xFFE91E63)
        )
        "gradient-dream" -> listOf(
            Color(0xFFFFF59D),
            Color(0xFFA5D6A7),
            Color(0xFF90CAF9),
            Color(0xFFEF9A9A)
        )
        "pastel-soft" -> listOf(
            Color(0xFFFFF9E6),
            Color(0xFFE8F5E9),
            Color(0xFFE3F2FD),
            Color(0xFFFFEBEE)
        )
        "candy-rainbow" -> listOf(
            Color(0xFFFFEB3B),
            Color(0xFF4CAF50),
            Color(0xFF2196F3),
            Color(0xFFF44336)
        )
        "default" -> listOf(
            Color(0xFFFFF9C4),
            Color(0xFFC8E6C9),
            Color(0xFFBBDEFB),
            Color(0xFFFFCDD2)
        )
        else -> listOf(
            Color.White,
            Color.Gray,
            Color.LightGray,
            Color.DarkGray
        )
    }
}

/**
 * 获取主题名称（供外部使用）
 */
fun getThemeName(themeKey: String): String = when (themeKey) {
    "candy-rainbow" -> "糖果彩虹"
    "gradient-dream" -> "渐变梦幻"
    "neon-night" -> "霓虹夜色"
    "modern-chic" -> "摩登时尚"
    "pastel-soft" -> "马卡龙柔"
    else -> "默认主题"
}
