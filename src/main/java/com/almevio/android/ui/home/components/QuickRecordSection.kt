/*
 * Renders the home screen's quick-record card: a header with a manage action, followed by a grid
 * of up to eight shortcut tiles. QuickRecordSection draws the card and header, then passes the
 * button list and callbacks down to QuickButtonsGrid. The grid pads or trims that list to eight
 * entries and places each one in a QuickButtonCard within a four-column, two-row layout.
 * QuickButtonCard chooses its glyph from a mapped icon, an emoji or a fallback bolt, and dims
 * itself when told it is locked. VIPUpgradeDialog is a standalone confirm/cancel dialog whose
 * visibility and actions belong entirely to the caller.
 */
package com.almevio.android.ui.home.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bolt
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.almevio.android.data.model.QuickButton
import com.almevio.android.data.model.defaultQuickButtons
import com.almevio.android.ui.components.IconMapper
import com.almevio.android.ui.theme.primary

/**
 * 快捷记录区域组件
 */
@Composable
fun QuickRecordSection(
    quickButtons: List<QuickButton>,
    isVIP: Boolean,
    onButtonClick: (QuickButton) -> Unit,
    onManageClick: () -> Unit,
    onVIPUpgradeClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The caller's modifier comes first in the chain, so anything passed in wraps the outside of
    // the card, before the full width and the 16dp side margins are applied.
    Card(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surface
        ),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
    ) {
        // The 16dp inner padding insets both the header and the grid from the card edge, so the
        // tiles' usable width is the card width minus 32dp.
        Column(
            modifier = Modifier
                .padding(16.dp)
                .fillMaxWidth()
        ) {
            // 标题行
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Icon and title share a nested Row so that SpaceBetween treats them as one unit
                // at the start, leaving the manage button alone at the end.
                Row(
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The description is null because the icon is decorative, and the title text
                    // beside it carries the meaning.
                    Icon(
                        imageVector = Icons.Filled.Bolt,
                        contentDescription = null,
                        modifier = Modifier.size(20.dp),
                        tint = primary
                    )
                    Spacer(modifier = Modifier.width(8.dp))
                    Text(
                        text = "快捷记录",
                        fontSize = 16.sp,
                        fontWeight = FontWeight.SemiBold,
                        color = MaterialTheme.colorScheme.onSurface
                    )
                }

                // The content padding is set tighter than the text button's default so the button
                // does not make the header row taller than the title.
                TextButton(
                    onClick = onManageClick,
                    contentPadding = PaddingValues(horizontal = 8.dp, vertical = 4.dp)
                ) {
                    Text(
                        text = "管理",
                        fontSize = 14.sp,
                        color = primary
                    )
                }
            }

            // This 12dp gap matches the spacing used between tiles, so the header sits as far from
            // the grid as the rows sit from each other.
            Spacer(modifier = Modifier.height(12.dp))

            // 快捷按钮网格
            QuickButtonsGrid(
                buttons = quickButtons,
                isVIP = isVIP,
                onButtonClick = onButtonClick,
                onVIPUpgradeClick = onVIPUpgradeClick
            )
        }
    }
}

/**
 * 快捷按钮网格（4列，最多2行）
 */
@Composable
fun QuickButtonsGrid(
    buttons: List<QuickButton>,
    isVIP: Boolean,
    onButtonClick: (QuickButton) -> Unit,
    onVIPUpgradeClick: () -> Unit
) {
    // The list always holds at most eight entries. An empty input takes the first eight defaults.
    // Otherwise the user's first eight come first, and the gap is filled by position: with 3 user
    // buttons, defaults at indices 3 through 7 are appended. With 10 user buttons, 8 - 10 = -2 is
    // coerced to 0, because take() rejects a negative count. If the defaults run short, the list
    // is shorter than eight.
    val displayButtons = if (buttons.isEmpty()) {
        defaultQuickButtons.take(8)
    } else {
        // 如果用户自定义按钮少于8个，用默认按钮补充
        buttons.take(8) +
                defaultQuickButtons.drop(buttons.size).take((8 - buttons.size).coerceAtLeast(0))
    }

    // 4列网格
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // 分行显示
        for (row in 0 until 2) { // 最多2行
            // Each row always has four slots, whether or not buttons fill them, and spacedBy puts
            // a 12dp gap between neighbouring slots.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top
            ) {
                for (col in 0 until 4) {
                    // Row-major indexing: row 1, column 2 gives 1 * 4 + 2 = 6, the seventh button.
                    val index = row * 4 + col
                    // Slots past the end of the list get a Spacer with the same weight. This keeps
                    // every real tile at a quarter of the row instead of letting the last few
                    // stretch.
                    if (index < displayButtons.size) {
                        val button = displayButtons[index]
                        // The lambda captures this slot's button, so the single shared callback
                        // learns which tile was tapped.
                        QuickButtonCard(
                            button = button,
                            isLocked = false,
                            onClick = { onButtonClick(button) },
                            modifier = Modifier.weight(1f)
                        )
                    } else {
                        // 空占位
                        Spacer(modifier = Modifier.weight(1f))
                    }
                }
            }
        }
    }
}

/**
 * 单个快捷按钮卡片
 */
@Composable
fun QuickButtonCard(
    button: QuickButton,
    isLocked: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    showTime: Boolean = false
) {
    // The width comes from the row weight, and aspectRatio(1f) then makes the tile square. Because
    // clickable follows the sizing, the whole square is the touch target.
    Card(
        modifier = modifier
            .aspectRatio(1f)
            .clickable(onClick = onClick),
        shape = RoundedCornerShape(8.dp),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surface
        ),
        elevation = CardDefaults.cardElevation(defaultElevation = 1.dp)
    ) {
        // A full-size Box with centred content keeps the icon and label stack in the middle of the
        // square, whatever the label length.
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            Column(
                modifier = Modifier.padding(8.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // 图标
                Box(
                    contentAlignment = Alignment.Center
                ) {
                    // Smart icon matching
                    val materialIcon = IconMapper.getIconSmartOrNull(button.icon)

                    // The glyph is chosen in this order: a mapped vector icon, then the raw string
                    // drawn as emoji text, then a generic bolt. Every branch is 26dp, so tiles
                    // line up whichever path is taken. Locked tiles fade the vector icons with
                    // grey at 0.4 alpha and the emoji with 0.4 alpha.
                    if (materialIcon != null) {
                        Icon(
                            imageVector = materialIcon,
                            contentDescription = button.name,
                            modifier = Modifier.size(26.dp),
                            tint = if (isLocked) Color.Gray.copy(alpha = 0.4f) else primary
                        )
                    } else if (IconMapper.isEmojiString(button.icon)) {
                        // Display emoji symbol
                        Text(
                            text = button.icon,
                            modifier = Modifier
                                .size(26.dp)
                                .alpha(if (isLocked) 0.4f else 1f),
                            fontSize = 22.sp,
                            textAlign = TextAlign.Center
                        )
                    } else {
                        // Fallback: default icon
                        Icon(
                            imageVector = Icons.Default.Bolt,
                            contentDescription = button.name,
                            modifier = Modifier.size(26.dp),
                            tint = if (isLocked) Color.Gray.copy(alpha = 0.4f) else primary
                        )
                    }

                    // Show Lock icon if VIP button is locked
                    if (isLocked) {
                        // The badge shares the glyph's Box and is shifted up and to the right over
                        // its corner. offset only moves where it is drawn, not how much space it
                        // takes, so the name below does not move.
                        Icon(
                            imageVector = Icons.Default.Lock,
                            contentDescription = "VIP限免",
                            modifier = Modifier
                                .size(16.dp)
                                .offset(x = 12.dp, y = (-8).dp),
                            tint = Color.Gray,
                        )
                    }
                }

                // A small 4dp gap separates the glyph from the label without pushing a possible
                // time line out of the square tile.
                Spacer(modifier = Modifier.height(4.dp))

                // 名称
                Text(
                    text = button.name,
                    color = if (isLocked) {
                        // The label switches to the variant colour when the tile is locked, so it
                        // reads as dimmed along with the faded glyph.
                        MaterialTheme.colorScheme.onSurfaceVariant // Secondary color when locked
                    } else {
                        MaterialTheme.colorScheme.onSurface
                    },
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Medium,
                    textAlign = TextAlign.Center,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )

                // 时间（如果有）- 小字显示
                if (showTime && button.startTime.isNotEmpty() && button.endTime.isNotEmpty()) {
                    // The time line appears only when showTime is set and both bounds are
                    // non-empty, so a lone bound never shows with a dangling dash. A start of "A"
                    // and an end of "B" renders as "A-B".
                    Text(
                        text = "${button.startTime}-${button.endTime}",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        fontSize = 10.sp,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                }
            }
        }
    }
}

/**
 * VIP升级提示对话框
 */
@Composable
fun VIPUpgradeDialog(
    onDismiss: () -> Unit,
    onConfirm: () -> Unit
) {
    // Tapping outside, pressing back and tapping cancel all go to onDismiss, and only the confirm
    // button calls onConfirm. The dialog stays on screen while it is part of the composition, so
    // the caller must stop emitting it to close it.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = {
            Text("VIP功能")
        },
        text = {
            Text("添加更多快捷功能需要开通VIP\n解锁更多应用使用类型")
        },
        confirmButton = {
            Button(
                onClick = onConfirm,
                colors = ButtonDefaults.buttonColors(containerColor = primary)
            ) {
                Text("开通VIP")
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text("取消")
            }
        },
        icon = {
            Icon(
                imageVector = Icons.Filled.Lock,
                contentDescription = null,
                tint = primary
            )
        }
    )
}
