/*
 * Draws a seven-day strip for the week containing `selected`, between back and forward chevrons,
 * and reports each picked day to `onDay` as a date string. `weekStart` comes from `selected`, but
 * the chevrons step from `state.day`. Day strings are compared with `today` and `state.day` as
 * plain strings. `blocked` disables every control. `writtenDates` only decides whether a day shows
 * a dot.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ChevronLeft
import androidx.compose.material.icons.outlined.ChevronRight
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.almevio.android.ui.me.MobileOverview
import kotlin.comparisons.minOf

/**
 * 所选日期所在周的七日行，左右按钮切换上一周 / 下一周。
 */
@Composable
internal fun LazyItemScope.MobileImprintWeekRow(
    selected: Long,
    blocked: Boolean,
    state: MobileImprintState,
    today: String,
    onDay: (day: String) -> Unit,
    colors: ColorScheme,
    writtenDates: Set<String>,
) {
    // 本周起点：按 selected 推算其所在周的起始日
    val weekStart = MobileOverview.day(MobileOverview.week(selected).start)
    // Label i goes with weekStart plus i days, so this order must match the weekday that weekStart
    // falls on.
    val weekLabels = listOf("一", "二", "三", "四", "五", "六", "日")
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        // 上一周
        IconButton(onClick = { onDay(MobileWorkspaceRules.addDays(state.day, -7)) }, modifier = Modifier.size(24.dp), enabled = !blocked) {
            // Going back has no lower limit: it always moves state.day back seven days, and only
            // blocked disables it.
            Icon(Icons.Outlined.ChevronLeft, "上一周", Modifier.size(18.dp), tint = colors.onSurfaceVariant)
        }
        // Each cell gets weight 1f, so the seven cells share the width left between the two 24dp
        // buttons.
        for (i in 0..6) {
            val day = MobileWorkspaceRules.addDays(weekStart, i)
            val selectedDay = day == state.day
            // This is a string comparison, so it follows calendar order only when both strings use
            // the same fixed-width, largest-unit-first date format.
            val isFuture = day > today
            val hasMemory = writtenDates.contains(day)
            // A transparent surface keeps unselected cells clickable while only the selected day
            // gets the primary fill.
            Surface(
                onClick = { onDay(day) },
                modifier = Modifier.weight(1f),
                enabled = !blocked && !isFuture,  // 未来日不可选
                shape = RoundedCornerShape(14.dp),
                color = if (selectedDay) colors.primary else Color.Transparent,
            ) {
                Column(
                    Modifier.padding(horizontal = 0.dp, vertical = 8.dp),
                    verticalArrangement = Arrangement.spacedBy(3.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // 今日标"今"，星期缩写
                    val ldLabel = if (day == today) "今" else weekLabels[i]
                    Text(ldLabel,
                        color = when {
                            // Being selected wins over being in the future.
                            selectedDay -> Color.White.copy(alpha = 0.9f)
                            isFuture -> colors.onSurfaceVariant.copy(alpha = 0.35f)
                            else -> colors.onSurfaceVariant
                        },
                        fontSize = 11.sp)
                    // Turns the last two characters into a number, so "07" shows as 7. If those
                    // characters are not digits, toInt throws.
                    Text(day.takeLast(2).toInt().toString(),
                        color = when {
                            selectedDay -> Color.White
                            isFuture -> colors.onSurface.copy(alpha = 0.35f)
                            else -> colors.onSurface
                        },
                        fontSize = 16.sp, fontWeight = FontWeight.Bold)
                    // 记忆圆点：有记忆时选中=白点、未选中=主色点，无记忆=透明占位
                    Box(
                        Modifier.size(5.dp).clip(CircleShape).background(
                            when {
                                // The dot is always 5dp and is only made transparent when empty,
                                // so every cell keeps the same height.
                                !hasMemory -> Color.Transparent
                                selectedDay -> Color.White
                                else -> colors.primary
                            }
                        ),
                    )
                }
            }
        }
        // 下一周：所选日早于今天才可点
        // 推到下周时不超过 today
        IconButton(onClick = {
            val next = MobileWorkspaceRules.addDays(state.day, 7)
            onDay(minOf(next, today))
        },
            modifier = Modifier.size(24.dp),
            enabled = !blocked && state.day < today) {
            // The tint dims with the same state.day < today test that disables the button. A click
            // adds seven days and clamps the result to today: from three days before today, the
            // target would be four days past today, so it lands on today.
            Icon(Icons.Outlined.ChevronRight, "下一周", Modifier.size(18.dp),
                tint = if (state.day < today) colors.onSurfaceVariant else colors.onSurfaceVariant.copy(alpha = 0.3f))
        }
    }
}
