/*
 * Shows a dialog for picking a start and an end time of day, each set with an hour wheel and a
 * minute wheel, and returns the range as one "HH:mm-HH:mm" string. The dialog keeps the four
 * selected values as Compose state. Each TimeWheelPicker receives its pair and reports a settled
 * scroll through onTimeChange, which writes back into that state, while the preset buttons write
 * the end pair directly. Every change recomposes the headline range and the duration text, which
 * reads an end earlier than the start as running past midnight. onTimeSelected is called only from
 * the confirm button.
 */
package com.almevio.android.ui.home.components

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.snapping.rememberSnapFlingBehavior
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.almevio.android.ui.theme.primary
import java.util.Locale

/**
 * 通用时钟样式时间选择对话框
 * 包含双时间滚套
 * 
 * @param onDismiss 关闭对话框的回调
 * @param onTimeSelected 返回开始时间和结束时间，格式为"开始小时:开始分钟-结束小时:结束分钟"（如"09:00-10:00"）
 * @param initialStartHour 初始开始时间的小时
 * @param initialStartMinute 初始开始时间的分钟
 * @param initialEndHour 初始结束时间的小时
 * @param initialEndMinute 初始结束时间的分钟
 */
@Composable
fun ClockTimePickerDialog(
    onDismiss: () -> Unit,
    onTimeSelected: (String) -> Unit,
    initialStartHour: Int = 9,
    initialStartMinute: Int = 0,
    initialEndHour: Int = 10,
    initialEndMinute: Int = 0
) {
    // 状态管理
    var selectedStartHour by remember { mutableStateOf(initialStartHour) }
    // remember has no keys here, so later changes to the initial* arguments do not reset these
    // values while the dialog stays in composition.
    var selectedStartMinute by remember { mutableStateOf(initialStartMinute) }
    var selectedEndHour by remember { mutableStateOf(initialEndHour) }
    var selectedEndMinute by remember { mutableStateOf(initialEndMinute) }
    
    // 时间验证 - 允许跨天时间（当结束时间小于开始时间时表示跨天）
    val isValidTime = true // 始终允许选择跨天时间
    
    // 计时时长计算 - 支持跨天时间
    val timeDuration = run {
        // 将时间转换为分钟数便于计算
        val startTotalMinutes = selectedStartHour * 60 + selectedStartMinute
        // Both ends become minutes since midnight, so 09:30 is 570 and 10:15 is 615, which makes
        // the difference a plain subtraction.
        val endTotalMinutes = selectedEndHour * 60 + selectedEndMinute
        
        // 计算时间差
        val minutesDiff = endTotalMinutes - startTotalMinutes
        
        // 处理时间差计算
        when {
            // A zero difference is shown as zero minutes rather than a full day, so equal start
            // and end times never count as a 24-hour span.
            minutesDiff == 0 -> "0分钟" // 开始和结束时间相同
            minutesDiff > 0 -> { // 同一天内的时间
                if (minutesDiff < 60) {
                    "${minutesDiff}分钟"
                } else {
                    // For 540 to 675 the difference is 135, split into 2 hours and 15 minutes; a
                    // difference below 60, such as 570 to 615, stays in minutes only.
                    val hours = minutesDiff / 60
                    val minutes = minutesDiff % 60
                    if (minutes == 0) "${hours}小时" else "${hours}小时${minutes}分钟"
                }
            }
            else -> { // 跨天时间（结束时间小于开始时间）
                // Adding one day turns a negative difference into the forward gap across midnight:
                // 23:00 to 01:00 gives 60 - 1380 = -1320, plus 1440 = 120, shown as 2 hours with
                // the cross-day marker.
                val totalMinutes = minutesDiff + 24 * 60 // 修正时间差
                if (totalMinutes < 60) {
                    "${totalMinutes}分钟（跨天）"
                } else {
                    val hours = totalMinutes / 60
                    val minutes = totalMinutes % 60
                    if (minutes == 0) "${hours}小时（跨天）" else "${hours}小时${minutes}分钟（跨天）"
                }
            }
        }
    }
    
    // 确认操作
    fun confirmTimeSelection() {
        if (isValidTime) {
            // 返回格式为"开始小时:分钟-结束小时:分钟"的字符串（如"09:00-10:00"）
            val timeRange = String.format(
                Locale.US,
                "%02d:%02d-%02d:%02d", 
                selectedStartHour, selectedStartMinute, 
                selectedEndHour, selectedEndMinute
            )
            // Locale.US keeps the digits ASCII whatever the device locale, so 9:05 to 17:30
            // becomes "09:05-17:30". This function does not call onDismiss, so closing the dialog
            // after a selection is left to the caller.
            onTimeSelected(timeRange)
        }
    }
    
    // onDismissRequest fires on an outside tap or a back press, and the title's icon button routes
    // to the same onDismiss callback.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = "选择时间",
                    fontSize = 18.sp,
                    fontWeight = FontWeight.SemiBold,
                    color = MaterialTheme.colorScheme.onSurface
                )
                // 关闭按钮
                IconButton(
                    onClick = onDismiss,
                    modifier = Modifier.size(32.dp)
                ) {
                }
            }
        },
        text = {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // 时间范围显示和时长显示
                val timeText = String.format(
                    "%02d:%02d - %02d:%02d", 
                    selectedStartHour, selectedStartMinute, 
                    selectedEndHour, selectedEndMinute
                )
                // The headline recomposes from the four state values on every change, whether the
                // change came from a wheel or from a preset button.
                Text(
                    text = timeText,
                    fontSize = 28.sp,
                    fontWeight = FontWeight.Bold,
                    color = if (isValidTime) MaterialTheme.colorScheme.onSurface else Color.Red
                )
                // timeDuration is computed at the top of this same composition, so the duration
                // always matches the range shown above it.
                Text(
                    text = "共 $timeDuration",
                    fontSize = 14.sp,
                    color = if (isValidTime) MaterialTheme.colorScheme.onSurfaceVariant else Color.Red,
                    modifier = Modifier.padding(top = 4.dp, bottom = 20.dp)
                )

                // 滚套标签和时间选择器
                Text(
                    text = "开始时间",
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium,
                    color = MaterialTheme.colorScheme.onSurface,
                    modifier = Modifier
                        .align(Alignment.Start)
                        .padding(bottom = 8.dp)
                )
                // The picker passes back both values together, with the unchanged half taken from
                // its parameters, so scrolling only the hour column keeps the current start
                // minute.
                TimeWheelPicker(
                    hour = selectedStartHour,
                    minute = selectedStartMinute,
                    onTimeChange = { hour, minute ->
                        selectedStartHour = hour
                        selectedStartMinute = minute
                    }
                )

                Spacer(modifier = Modifier.height(20.dp))

                // 结束时间标签和滚套
                Text(
                    text = "结束时间",
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium,
                    color = MaterialTheme.colorScheme.onSurface,
                    modifier = Modifier
                        .align(Alignment.Start)
                        .padding(bottom = 8.dp)
                )
                // When a preset button changes the end values, they reach this picker as new hour
                // and minute parameters, and its effects scroll the wheels to match.
                TimeWheelPicker(
                    hour = selectedEndHour,
                    minute = selectedEndMinute,
                    onTimeChange = { hour, minute ->
                        selectedEndHour = hour
                        selectedEndMinute = minute
                    }
                )

                Spacer(modifier = Modifier.height(16.dp))
                
                // 预设时间按钮
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Each label is also the data: the click handler parses the number before the
                    // unit, so any new label needs the same number-plus-unit form.
                    listOf("15分钟", "30分钟", "1小时", "2小时").forEach { timeStr ->
                        OutlinedButton(
                            onClick = {
                                // 解析时长并设置结束时间
                                val durationMinutes = when {
                                    // Hour labels are scaled to minutes, so "2小时" gives 120 and
                                    // "15分钟" gives 15.
                                    timeStr.contains("小时") -> timeStr.replace("小时", "").toInt() * 60
                                    else -> timeStr.replace("分钟", "").toInt()
                                }
                                var totalMinutes = selectedStartHour * 60 + selectedStartMinute + durationMinutes
                                // 处理跨天情况
                                if (totalMinutes >= 24 * 60) {
                                    // One wrap is enough because the start is below 1440 and the
                                    // longest preset is 120. For example, 23:30 plus 60 gives
                                    // 1470, which wraps to 30, so the end becomes 00:30 and the
                                    // duration shows as crossing midnight.
                                    totalMinutes -= 24 * 60
                                }
                                selectedEndHour = totalMinutes / 60
                                selectedEndMinute = totalMinutes % 60
                            },
                            modifier = Modifier.weight(1f),
                            shape = RoundedCornerShape(8.dp),
                            colors = ButtonDefaults.outlinedButtonColors(
                                contentColor = primary
                            ),
                            contentPadding = PaddingValues(horizontal = 4.dp, vertical = 8.dp)
                        ) {
                            Text(timeStr)
                        }
                    }
                }
            }
        },
        confirmButton = {
            Column(
                modifier = Modifier.fillMaxWidth()
            ) {
                // Confirm reads the current state through confirmTimeSelection, so the reported
                // range is whatever the wheels last settled on.
                Button(
                    onClick = { confirmTimeSelection() },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(50.dp),
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = if (isValidTime) primary else MaterialTheme.colorScheme.onSurfaceVariant,
                        contentColor = Color.White
                    )
                ) {
                }
            }
        },
        dismissButton = {
        },
        shape = RoundedCornerShape(20.dp),
        containerColor = MaterialTheme.colorScheme.surface
    )
}

/**
 * 时间滚套选择器
 * @param hour 初始小时，0-23
 * @param minute 初始分钟，0-59
 * @param onTimeChange 时间改变回调
 */
@Composable
fun TimeWheelPicker(
    hour: Int,
    minute: Int,
    onTimeChange: (Int, Int) -> Unit
) {
    val coroutineScope = rememberCoroutineScope()
    // 小时滚套 (0-23)
    val hourListState = rememberLazyListState(initialFirstVisibleItemIndex = hour)
    // 分钟滚套 (0-59)
    val minuteListState = rememberLazyListState(initialFirstVisibleItemIndex = minute)
    // Keep the wheels in step when the selected time is changed from outside.
    LaunchedEffect(hour) {
        // The index check skips a second scroll when the new hour came from this wheel's own
        // settled scroll, where the list is already at that index.
        if (hourListState.firstVisibleItemIndex != hour) hourListState.scrollToItem(hour)
    }
    LaunchedEffect(minute) {
        // The minute wheel is kept in step the same way, and each wheel keys on its own value so
        // one change does not rescroll the other.
        if (minuteListState.firstVisibleItemIndex != minute) minuteListState.scrollToItem(minute)
    }
    
    // 监听滚动停止，在停止时更新时间
    var lastVisibleHour = remember { mutableStateOf(false) }
    // Each flag holds whether its list was scrolling at the previous run of its effect, so a run
    // can tell a scroll that just ended from the first run at composition, when nothing has
    // scrolled yet.
    var lastVisibleMinute = remember { mutableStateOf(false) }
    // The effect restarts each time isScrollInProgress flips, and reading it again inside gives
    // the value for this run.
    LaunchedEffect(hourListState.isScrollInProgress) {
        // 仅在滚动停止时更新，避免滚动过程中的状态变化
        if (lastVisibleHour.value && !hourListState.isScrollInProgress) {
            // Once a snap fling settles, the first visible index is taken as the chosen hour, and
            // coerceIn keeps it within 0..23.
            val newHour = hourListState.firstVisibleItemIndex.coerceIn(0, 23)
            if (newHour != hour) {
                // The current minute is passed along so the caller stores both values together. No
                // call is made when the index equals the current hour, for example after a drag
                // that snaps back.
                onTimeChange(newHour, minute)
            }
        }
        // The flag is stored after the check, so the next run compares against this run's
        // scrolling state.
        lastVisibleHour.value = hourListState.isScrollInProgress
    }
    
    // 监听滚动停止，在停止时更新时间
    LaunchedEffect(minuteListState.isScrollInProgress) {
        // 仅在滚动停止时更新，避免滚动过程中的状态变化
        if (lastVisibleMinute.value && !minuteListState.isScrollInProgress) {
            // This mirrors the hour logic over the 60 minute rows, clamped to 0..59.
            val newMinute = minuteListState.firstVisibleItemIndex.coerceIn(0, 59)
            if (newMinute != minute) {
                // The current hour is sent with the new minute so the caller's pair stays
                // consistent.
                onTimeChange(hour, newMinute)
            }
        }
        // The flag is updated after the check, as for the hour wheel.
        lastVisibleMinute.value = minuteListState.isScrollInProgress
    }
    
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(120.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // 小时滚套
        Box(
            modifier = Modifier
                .weight(1f)
                .height(120.dp),
            contentAlignment = Alignment.Center
        ) {
            // 垂直居中选中区域背景
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(40.dp)
                    .background(
                        color = primary.copy(alpha = 0.1f),
                        shape = RoundedCornerShape(8.dp)
                    )
            )
            
            // The 40.dp vertical content padding lets the first and last rows scroll down or up
            // into the tinted middle band of the 120.dp box.
            LazyColumn(
                state = hourListState,
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(vertical = 40.dp), // 确保首尾项能够居中显示
                flingBehavior = rememberSnapFlingBehavior(lazyListState = hourListState)
            ) {
                // The highlight follows the hour parameter rather than the scroll position, so the
                // emphasised row changes only after a settled scroll is reported and the caller
                // passes the new value back.
                items(24) { hourValue ->
                    val alpha = if (hourValue == hour) 1f else 0.5f
                    val scale = if (hourValue == hour) 1.2f else 1f
                    val color = if (hourValue == hour) primary else MaterialTheme.colorScheme.onSurface
                    
                    // padStart turns 7 into "07", and the selected row is drawn at 18 × 1.2 = 21.6
                    // sp.
                    Text(
                        text = hourValue.toString().padStart(2, '0'),
                        fontSize = (18 * scale).sp,
                        fontWeight = FontWeight.Medium,
                        color = color.copy(alpha = alpha),
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 12.dp),
                        textAlign = androidx.compose.ui.text.style.TextAlign.Center
                    )
                }
            }
        }
        
        // 小时分钟分隔符
        Text(
            text = ":",
            fontSize = 24.sp,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(horizontal = 8.dp)
        )
        
        // 分钟滚套
        Box(
            modifier = Modifier
                .weight(1f)
                .height(120.dp),
            contentAlignment = Alignment.Center
        ) {
            // 垂直居中选中区域背景
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(40.dp)
                    .background(
                        color = primary.copy(alpha = 0.1f),
                        shape = RoundedCornerShape(8.dp)
                    )
            )
            
            LazyColumn(
                state = minuteListState,
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(vertical = 40.dp), // 确保首尾项能够居中显示
                flingBehavior = rememberSnapFlingBehavior(lazyListState = minuteListState)
            ) {
                // There are 60 rows, so the list index is the minute value itself, which the
                // settled-scroll effect relies on.
                items(60) { minuteValue ->
                    val alpha = if (minuteValue == minute) 1f else 0.5f
                    // The minute highlight uses the same parameter-driven rule as the hour wheel:
                    // 1.2 times the size and full alpha only for the row equal to minute.
                    val scale = if (minuteValue == minute) 1.2f else 1f
                    val color = if (minuteValue == minute) primary else MaterialTheme.colorScheme.onSurface
                    
                    Text(
                        text = minuteValue.toString().padStart(2, '0'),
                        fontSize = (18 * scale).sp,
                        fontWeight = FontWeight.Medium,
                        color = color.copy(alpha = alpha),
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 12.dp),
                        textAlign = androidx.compose.ui.text.style.TextAlign.Center
                    )
                }
            }
        }
    }
}
