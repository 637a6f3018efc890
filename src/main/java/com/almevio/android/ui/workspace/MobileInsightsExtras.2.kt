package com.almevio.android.ui.workspace

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** 时间范围切换条：主区档位平铺，其余档位收进"更多"下拉菜单 */
@Composable
fun MobileInsightsPeriodBar(selected: String, onPick: (String) -> Unit) {
    // Open flag of the dropdown, kept across recompositions by `remember`. Tapping the last tab
    // sets it, and dismissing the menu or picking an item clears it.
    var menu by remember { mutableStateOf(false) }
    // 当前选中的是否为下拉菜单中的档位
    val moreActive = MobileInsightsExtras.more.any { it.first == selected }
    // The accent and muted colors are shared by the plain tabs and the more tab, so both show the
    // active state the same way.
    val primaryColor = Color(0xFF5B5BD6)
    val mutedColor = Color(0xFF6B7280)

    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(14.dp),
        color = Color(0x12000000),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(3.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Each primary pair becomes an equal-weight tab. A tab is active only when its key
            // equals `selected` exactly, so a key found in neither list leaves every tab
            // unhighlighted.
            for ((key, label) in MobileInsightsExtras.primary) {
                val active = selected == key
                // `clip` is applied before `clickable`, so the touch ripple stays inside the
                // rounded shape.
                Surface(
                    modifier = Modifier
                        .weight(1f)
                        .clip(RoundedCornerShape(11.dp))
                        .clickable { onPick(key) },
                    shape = RoundedCornerShape(11.dp),
                    color = if (active) Color.White else Color.Transparent,
                    shadowElevation = if (active) 1.5.dp else 0.dp,
                ) {
                    Text(
                        text = label,
                        modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
                        color = if (active) primaryColor else mutedColor,
                        fontSize = 13.sp,
                        fontWeight = if (active) FontWeight.SemiBold else FontWeight.Normal,
                        textAlign = TextAlign.Center,
                    )
                }
            }
            // The `Box` anchors the `DropdownMenu` to this tab so the menu opens beside it. Weight
            // 1f gives it the same width as each primary tab; for example, three primary pairs
            // make four quarter-width slots.
            Box(modifier = Modifier.weight(1f)) {
                Surface(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(11.dp))
                        .clickable { menu = true },
                    shape = RoundedCornerShape(11.dp),
                    color = if (moreActive) Color.White else Color.Transparent,
                    shadowElevation = if (moreActive) 1.5.dp else 0.dp,
                ) {
                    // When a more-list option is selected, the tab shows that option's label in
                    // place of the generic word, so the current period stays visible. The elvis
                    // falls back to the raw key if no label is found.
                    val moreLabel = if (moreActive) {
                        MobileInsightsExtras.more.firstOrNull { it.first == selected }?.second ?: selected
                    } else {
                        "更多"
                    }
                    Text(
                        text = "$moreLabel ▾",
                        modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
                        color = if (moreActive) primaryColor else mutedColor,
                        fontSize = 13.sp,
                        fontWeight = if (moreActive) FontWeight.SemiBold else FontWeight.Normal,
                        textAlign = TextAlign.Center,
                    )
                }
                // `expanded` follows `menu`. Tapping outside triggers `onDismissRequest`, which
                // only closes the menu and leaves the selection unchanged.
                DropdownMenu(
                    expanded = menu,
                    onDismissRequest = { menu = false },
                    modifier = Modifier.background(Color.White),
                ) {
                    // Picking an item both closes the menu and reports its key upward. The item
                    // whose key equals `selected` gets the accent color, and the others keep the
                    // default text color.
                    for ((key, label) in MobileInsightsExtras.more) {
                        DropdownMenuItem(
                            text = {
                                Text(
                                    text = label,
                                    color = if (key == selected) primaryColor else Color.Unspecified,
                                )
                            },
                            onClick = {
                                menu = false
                                onPick(key)
                            },
                        )
                    }
                }
            }
        }
    }
}

/** 待办完成情况卡片：完成率、各状态数量、进度条与各优先级完成数 */
@Composable
fun MobileTodoCompletionCard(summary: MobileInsightsExtras.TodoSummary) {
    // This accent color is shared by the rate figure, the bar track tint and the bar fill.
    val primaryColor = Color(0xFF5B5BD6)

    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 2.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = "待办完成情况",
                modifier = Modifier.weight(1f),
                color = Color(0xFF111827),
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold,
            )
            // The header total comes straight from `summary.total`, so an empty summary shows 共 0
            // 件.
            Text(
                text = "共 " + summary.total + " 件",
                color = Color(0xFF9CA3AF),
                fontSize = 12.sp,
            )
        }
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(18.dp),
            color = Color.White,
            shadowElevation = 1.5.dp,
            border = BorderStroke(0.5.dp, Color(0xFFE5E7EB)),
        ) {
            Column(
                modifier = Modifier.padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Column(modifier = Modifier.weight(1f)) {
                        Text(text = "完成率", color = Color(0xFF6B7280), fontSize = 12.sp)
                        // `rate` is shown exactly as given, with a percent sign appended. The card
                        // never derives it from `completed` and `total`.
                        Text(
                            text = "${summary.rate}%",
                            color = primaryColor,
                            fontSize = 24.sp,
                            fontWeight = FontWeight.ExtraBold,
                        )
                    }
                    // The status columns are built from (count, label, color) triples, so all
                    // three are laid out identically. Start padding keeps them apart to the right
                    // of the rate block, which takes the remaining width by weight.
                    for ((count, label, color) in listOf(
                        Triple(summary.completed, "已完成", Color(0xFF16A37F)),
                        Triple(summary.inProgress, "进行中", Color(0xFF3E7BEA)),
                        Triple(summary.pending, "待开始", Color(0xFF111827)),
                    )) {
                        Column(
                            modifier = Modifier.padding(start = 18.dp),
                            horizontalAlignment = Alignment.CenterHorizontally,
                        ) {
                            Text(
                                text = count.toString(),
                                color = color,
                                fontSize = 16.sp,
                                fontWeight = FontWeight.Bold,
                            )
                            Text(text = label, color = Color(0xFF9CA3AF), fontSize = 11.sp)
                        }
                    }
                }
                // 完成率进度条
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(6.dp)
                        .clip(RoundedCornerShape(999.dp))
                        .background(primaryColor.copy(alpha = 0.12f)),
                ) {
                    // The fill's width fraction is `rate` / 100, clamped to 0..1. For example, a
                    // rate of 45 fills 45% of the track. A value above 100 fills the whole track
                    // and a negative value leaves it empty, so the fill never spills out.
                    Box(
                        modifier = Modifier
                            .fillMaxHeight()
                            .fillMaxWidth((summary.rate / 100f).coerceIn(0f, 1f))
                            .clip(RoundedCornerShape(999.dp))
                            .background(primaryColor),
                    )
                }
                if (summary.total > 0) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                    ) {
                        // These triples are ordered (label, priority, color), unlike the status
                        // triples above. Each priority supplies `done` and `total`, shown as
                        // done/total, e.g. 2/5.
                        for ((label, priority, color) in listOf(
                            Triple("高优", summary.high, Color(0xFFE5484D)),
                            Triple("中优", summary.mid, Color(0xFFE8A33A)),
                            Triple("低优", summary.low, Color(0xFF3E7BEA)),
                        )) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                // A 7dp box clipped to a circle serves as the colored marker in
                                // front of each priority label.
                                Box(
                                    modifier = Modifier
                                        .size(7.dp)
                                        .clip(CircleShape)
                                        .background(color),
                                )
                                Text(
                                    text = " " + label + " " + priority.done + "/" + priority.total,
                                    color = Color(0xFF6B7280),
                                    fontSize = 12.sp,
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
