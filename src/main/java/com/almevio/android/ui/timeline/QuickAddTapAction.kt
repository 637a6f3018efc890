/*
 * Maps a double-tap on the week grid to a day and a quarter-hour start time, then shows quick add.
 */
package com.almevio.android.ui.timeline

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import java.util.Date
import kotlin.math.roundToInt

/**
 * 快速添加手势检测的回调：按点击位置选出日期列和对齐到 15 分钟的时间。
 */
internal class QuickAddTapAction(
    private val colWidthPx: Float,
    private val densityVal: Float,
    private val weekDays: List<Date>,
    private val quickAddDay: MutableState<Date?>,
    private val quickAddMinutes: MutableState<Int>,
    private val showQuickAdd: MutableState<Boolean>,
) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        // The result is clamped to 0..6, so a tap beyond the last column picks the seventh day.
        val dayIndex = (offset.x / colWidthPx).toInt().coerceIn(0, 6)
        val yDp = offset.y / densityVal
        // One dp counts as one minute: 100 dp gives 6.67 slots, which rounds to 7, so 105 minutes;
        // the result is capped at 23:00.
        val minutes = ((yDp / 60f * 60f / 15f).roundToInt() * 15).coerceIn(0, 23 * 60)
        quickAddDay.value = weekDays[dayIndex]
        quickAddMinutes.value = minutes
        showQuickAdd.value = true
    }
}
