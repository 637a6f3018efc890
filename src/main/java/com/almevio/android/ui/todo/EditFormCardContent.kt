/*
 * Draws the recurrence section of a to-do edit form inside the caller's Column, using only the
 * MutableState holders passed in; reading them during composition makes this content recompose
 * when they change. A switch sets isRecurring, and only while it is on do the other controls
 * appear: weekly presets, monthly and quarterly options, then either a day-of-week picker or a
 * text hint, and an end-date row. Click behaviour comes from handler factories that receive the
 * same state holders, while this function only works out highlight state by comparing repeatType
 * and repeatDays. The row for clearing the end date appears only when repeatEndDate is non-empty.
 */
package com.almevio.android.ui.todo

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Divider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.almevio.android.ui.theme.primary

/**
 * The ColumnScope receiver lets this function put several sibling rows straight into the caller's
 * Column, and context is only passed on to the end-date picker action.
 */
@Composable
internal fun ColumnScope.EditFormCardContent(
    repeatEndDate: MutableState<String>,
    isRecurring: MutableState<Boolean>,
    repeatType: MutableState<String>,
    repeatDays: MutableState<List<Int>>,
    context: Context
) {
    // SpaceBetween puts the label at the left edge and the switch at the right edge of the
    // full-width row.
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = "重复",
            fontSize = 15.sp,
            color = MaterialTheme.colorScheme.onSurface
        )
        // The switch writes only isRecurring, so turning it off hides the section without
        // resetting repeatType, repeatDays or repeatEndDate here, and those values come back if it
        // is turned on again.
        Switch(
            checked = isRecurring.value,
            onCheckedChange = { isRecurring.value = it },
            colors = SwitchDefaults.colors(
                checkedThumbColor = primary,
                checkedTrackColor = primary.copy(alpha = 0.4f)
            )
        )
    }

    // Everything from here to the end of the function is composed only while recurrence is on.
    if (isRecurring.value) {
        Divider(color = MaterialTheme.colorScheme.outline.copy(alpha = 0.3f))

        Column(
            modifier = Modifier.padding(vertical = 10.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Preset chips row
            Text(
                text = "重复方式",
                fontSize = 12.sp,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.padding(bottom = 8.dp)
            )
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Each preset pairs a label with day numbers on the same 1 to 7 scale as the day
                // circles below, and the first preset uses an empty list.
                val presets = listOf(
                    WeeklyPreset("每天", emptyList()),
                    WeeklyPreset("工作日", listOf(1, 2, 3, 4, 5)),
                    WeeklyPreset("周末", listOf(6, 7))
                )
                // A preset is highlighted when the type is weekly or empty and the day list equals
                // the preset's list exactly; with type "weekly" and days [1, 2, 3, 4, 5], only the
                // second chip lights up. List equality depends on order, so [5, 4, 3, 2, 1]
                // matches no preset.
                presets.forEach { preset ->
                    val isSelected = (repeatType.value == "weekly" || repeatType.value.isEmpty()) &&
                        repeatDays.value == preset.days

                    // An unselected chip gets a zero-width transparent border, so both states use
                    // the same rounded shape, and a selected chip is filled with primary at 12%
                    // alpha.
                    Surface(
                        shape = RoundedCornerShape(8.dp),
                        color = if (isSelected) primary.copy(alpha = 0.12f) else MaterialTheme.colorScheme.surfaceVariant,
                        modifier = Modifier
                            .border(
                                width = if (isSelected) 1.dp else 0.dp,
                                color = if (isSelected) primary else Color.Transparent,
                                shape = RoundedCornerShape(8.dp)
                            )
                            .clickable(onClick = weeklyPresetClickHandler(preset, repeatType, repeatDays))
                    ) {
                        WeeklyPresetLabel(preset, isSelected)
                    }
                }
            }
            Spacer(modifier = Modifier.height(8.dp))
            // Monthly/Quarterly row
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Each pair holds the string stored in repeatType and the label shown for it.
                val monthlyOptions = listOf(
                    "monthly" to "每月",
                    "quarterly" to "每季度"
                )
                // These options are highlighted by an exact match on repeatType alone, and
                // repeatDays is ignored.
                monthlyOptions.forEach { (value, label) ->
                    val isSelected = repeatType.value == value

                    Surface(
                        shape = RoundedCornerShape(8.dp),
                        color = if (isSelected) primary.copy(alpha = 0.12f) else MaterialTheme.colorScheme.surfaceVariant,
                        modifier = Modifier
                            .border(
                                width = if (isSelected) 1.dp else 0.dp,
                                color = if (isSelected) primary else Color.Transparent,
                                shape = RoundedCornerShape(8.dp)
                            )
                            .clickable(onClick = customTypeClickHandler(value, repeatType, repeatDays))
                    ) {
                        RepeatOptionLabel(isSelected, label)
                    }
                }
            }
        }

        Divider(color = MaterialTheme.colorScheme.outline.copy(alpha = 0.3f))

        // Custom repeat days, or a hint for monthly/quarterly
        if (repeatType.value == "monthly" || repeatType.value == "quarterly") {
            // The hint text is chosen by the same repeatType value that caused this branch to be
            // taken.
            val hint =
                if (repeatType.value == "monthly") "将在每月的同一天重复（以任务日期为准）"
                else "将在每季度的同一天重复（1/4/7/10月）"
            Text(
                text = hint,
                fontSize = 12.sp,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.padding(vertical = 10.dp)
            )
        } else {
            Column(
                modifier = Modifier.padding(vertical = 10.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = "自定义重复日",
                    fontSize = 12.sp,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    modifier = Modifier.padding(bottom = 8.dp)
                )
                Row(
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Day values run from 1 to 7 in label order, so the same numbers that the
                    // presets use are stored in repeatDays.
                    val dayList = listOf(1 to "一", 2 to "二", 3 to "三", 4 to "四", 5 to "五", 6 to "六", 7 to "日")
                    dayList.forEach { (value, label) ->
                        val isSelected = repeatDays.value.contains(value)
                        // clip comes before background, so the fill is drawn as a 36dp circle and
                        // the click area is clipped to that circle too.
                        Box(
                            modifier = Modifier
                                .size(36.dp)
                                .clip(CircleShape)
                                .background(
                                    if (isSelected) primary else MaterialTheme.colorScheme.surfaceVariant
                                )
                                .clickable(onClick = ToggleRepeatDayAction(isSelected, value, repeatType, repeatDays)),
                            contentAlignment = Alignment.Center
                        ) {
                            Text(
                                text = label,
                                fontSize = 12.sp,
                                fontWeight = if (isSelected) FontWeight.SemiBold else FontWeight.Normal,
                                color = if (isSelected) Color.White else MaterialTheme.colorScheme.onSurfaceVariant
                            )
                        }
                    }
                }
            }
        }

        // This divider comes after either branch, so the end-date row is always separated from
        // whichever of the two is shown.
        Divider(color = MaterialTheme.colorScheme.outline.copy(alpha = 0.3f))

        // End date row
        FormRow(
            label = "结束日期",
            isDivider = true,
            onClick = ShowRepeatEndDatePickerAction(context, repeatEndDate),
            content = { RepeatEndDateValue(repeatEndDate) }
        )

        // Extra row shown when an end date is set
        if (repeatEndDate.value.isNotEmpty()) {
            // An empty repeatEndDate stands for no end date, so this divider and the clear row
            // exist only once a date has been set.
            Divider(color = MaterialTheme.colorScheme.outline.copy(alpha = 0.3f))
            // The label is left empty and the row gets its content from the content slot; tapping
            // it runs the clear action built from the same repeatEndDate holder.
            FormRow(
                label = "",
                isDivider = true,
                onClick = ClearRepeatEndDateAction(repeatEndDate),
                content = `ComposableSingletons$EditTodoSheetKt`.clearEndDateLabel
            )
        }
    }
}
