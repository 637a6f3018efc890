/*
 * Shared Compose building blocks for screens laid out like a mini-program page. Sizes and font
 * sizes are given in units of a 750-wide canvas and turned into dp or sp by miniDp and miniSp,
 * which read the current screen width, so they can only be called during composition. The grab
 * handle, page bar, button, section label, cell and card pair those helpers with MaterialTheme
 * colors. miniDuration is the only plain function and just formats minutes as text. Nothing keeps
 * state: each composable draws only from its arguments and the theme.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ArrowBack
import androidx.compose.material.icons.outlined.ChevronRight
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.disabled
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** 按 750rpx 画布按比例缩放，屏宽上限 385dp，避免平板/折叠屏上过大。 */
@Composable
fun miniDp(n: Int): Dp = (minOf(LocalConfiguration.current.screenWidthDp, 385) * n / 750f).dp

/** 按 750rpx 画布换算字号（屏宽上限 380dp），并略收（0.92）。 */
@Composable
fun miniSp(n: Int): TextUnit = (minOf(LocalConfiguration.current.screenWidthDp, 380) * n / 750f * 0.92f).sp

/** 顶部抓手条。 */
@Composable
fun MiniSheetGrab() {
    // Scaled sizes follow screen width up to the cap. On a 360dp screen, miniDp(16) = 360 × 16 /
    // 750 = 7.68dp. On a 600dp screen the width is capped at 385, giving about 8.2dp.
    Box(
        Modifier.fillMaxWidth().padding(top = miniDp(16), bottom = miniDp(16)),
        contentAlignment = Alignment.Center,
    ) {
        // The handle is 72 × 10 canvas units, which is 34.56 × 4.8dp on a 360dp screen.
        Box(
            Modifier.size(miniDp(72), miniDp(10)).background(
                MaterialTheme.colorScheme.outlineVariant,
                RoundedCornerShape(miniDp(6)),
            ),
        )
    }
}

/** 时长格式化：分钟数 → "N分钟"（<60 分）或 "N小时M分"。 */
fun miniDuration(minutes: Double): String {
    // kotlin.math.round rounds ties to even, so 2.5 gives 2. Negative input is raised to 0, and
    // NaN converts to 0 through toInt.
    val m = kotlin.math.round(minutes).toInt().coerceAtLeast(0)
    return if (m < 60) "${m}分钟"
    else {
        // Example: 125.4 rounds to 125, which gives 2 hours and 5 minutes. At exactly 120 the
        // remainder is 0, so the minutes part is left off.
        val h = m / 60
        val r = m % 60
        "${h}小时" + if (r > 0) "${r}分" else ""
    }
}

/** 子页导航栏：返回按钮 + 标题 + 右侧动作插槽。 */
@Composable
fun MiniPageBar(
    title: String,
    onBack: () -> Unit,
    backEnabled: Boolean = true,
    action: @Composable RowScope.() -> Unit = {},
) {
    Row(
        Modifier.fillMaxWidth().heightIn(min = 48.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // When backEnabled is false, the button shows as disabled and ignores taps.
        IconButton(onClick = onBack, enabled = backEnabled) {
            Icon(Icons.Outlined.ArrowBack, contentDescription = null)
        }
        // The weight gives the title all leftover width, which pushes the action slot to the right
        // edge.
        Text(title, modifier = Modifier.weight(1f), fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
        action()
    }
}

/** 主操作按钮：ghost 为浅底主色字，round 为更大圆角，禁用时半透明。 */
@Composable
fun MiniButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    ghost: Boolean = false,
    icon: ImageVector? = null,
    round: Boolean = false,
) {
    val scheme = MaterialTheme.colorScheme
    // A ghost button uses primary at 9% alpha as a tint, so the primary-colored text stays
    // readable on it.
    val container = if (ghost) scheme.primary.copy(alpha = 0.09f) else scheme.primary
    // The minimum height is the larger of 44dp and miniDp(96). On a 320dp screen that is 44dp,
    // since miniDp(96) is 40.96. When disabled, the container alpha is multiplied by 0.45, so a
    // ghost fill drops from 0.09 to about 0.04.
    Surface(
        modifier = modifier
            .heightIn(min = maxOf(44.dp, miniDp(96)))
            .semantics {
                // Marks the node disabled for accessibility services, because the Surface itself
                // is not clickable.
                when {
                    !enabled -> disabled()
                }
            },
        shape = RoundedCornerShape(miniDp(if (round) 48 else 32)),
        color = container.copy(alpha = container.alpha * if (enabled) 1f else 0.45f),
        contentColor = if (ghost) scheme.primary else Color.White,
        tonalElevation = 0.dp,
        shadowElevation = 0.dp,
        border = null,
    ) {
        // Clicks are handled on the inner Row. The Surface clips its content to the rounded shape,
        // so the ripple stays inside the corners.
        Row(
            Modifier
                .clickable(
                    enabled = enabled, role = Role.Button, onClick = onClick)
                .padding(horizontal = miniDp(18), vertical = 10.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            if (icon != null) {
                // The icon and its 10-unit gap are only added when an icon is given. Otherwise the
                // text is centered alone.
                Icon(icon, null, modifier = Modifier.size(miniDp(30)))
                Spacer(Modifier.width(miniDp(10)))
            }
            Text(text, fontSize = miniSp(30), fontWeight = FontWeight.Bold)
        }
    }
}

/** 表单段落标题：灰色、上下呼吸距。 */
@Composable
fun MiniSectionLabel(
    text: String,
    modifier: Modifier = Modifier,
    compact: Boolean = false,
) {
    // Compact mode uses fixed dp spacing that does not scale with screen width.
    val top = if (compact) 10.dp else miniDp(36)
    val bottom = if (compact) 4.dp else miniDp(14)
    Text(
        text,
        modifier = modifier.padding(top = top, bottom = bottom),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        fontSize = miniSp(25),
    )
}

/** 列表行：label + value，可点时带 chevron，可选底部分隔线。 */
@Composable
fun MiniCell(
    title: String,
    value: String,
    icon: ImageVector? = null,
    enabled: Boolean = true,
    onClick: (() -> Unit)? = null,
    divider: Boolean = true,
) {
    val scheme = MaterialTheme.colorScheme
    Column {
        // clickable is added only when onClick is set. Rows without a handler get no ripple and no
        // click semantics, and the enabled flag only matters when onClick is present.
        Row(
            Modifier
                .fillMaxWidth()
                .let { if (onClick != null) it.clickable(enabled = enabled, onClick = onClick) else it }
                .heightIn(min = maxOf(44.dp, miniDp(96)))
                .padding(vertical = miniDp(12)),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            if (icon != null) {
                Icon(icon, null, modifier = Modifier.padding(end = miniDp(18)).size(miniDp(34)), tint = scheme.onSurfaceVariant)
            }
            // The weighted title takes the free width, so the value and chevron line up at the
            // right end.
            Text(title, modifier = Modifier.weight(1f), fontSize = miniSp(29))
            Text(value, color = scheme.onSurfaceVariant, fontSize = miniSp(27))
            // The chevron depends only on whether onClick is set, so a disabled row still shows
            // it.
            if (onClick != null) {
                Icon(Icons.Outlined.ChevronRight, null, modifier = Modifier.padding(start = 4.dp).size(16.dp), tint = scheme.onSurfaceVariant)
            }
        }
        // The divider uses 70% of the theme's outlineVariant alpha, which makes it fainter than
        // the card border.
        if (divider) Divider(thickness = 0.5.dp, color = scheme.outlineVariant.copy(alpha = scheme.outlineVariant.alpha * 0.7f))
    }
}

/** 带细边框的圆角卡片。 */
@Composable
fun MiniCard(
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit,
) {
    val scheme = MaterialTheme.colorScheme
    // The card always fills the available width. Its content is placed in a Column, so the
    // children passed in stack vertically.
    Surface(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(miniDp(36)),
        color = scheme.surface,
        border = BorderStroke(0.5.dp, scheme.outlineVariant.copy(alpha = scheme.outlineVariant.alpha * 0.65f)),
    ) { Column { content() } }
}
