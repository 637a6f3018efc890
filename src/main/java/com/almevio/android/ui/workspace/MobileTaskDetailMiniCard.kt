package com.almevio.android.ui.workspace

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.HourglassEmpty
import androidx.compose.material.icons.outlined.Notifications
import androidx.compose.material.icons.outlined.Palette
import androidx.compose.material.icons.outlined.Repeat
import androidx.compose.material.icons.outlined.Schedule
import androidx.compose.material.icons.outlined.VerticalAlignTop
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

@Composable
internal fun ColumnScope.MobileTaskDetailMiniCard(
    row: MobileTaskRow,
    busy: Boolean,
    onField: (MobileTaskField) -> Unit,
    onTop: () -> Unit,
) {
    // weight(1f) needs the ColumnScope receiver and makes the card take the vertical space left
    // over by its siblings in the parent Column.
    MiniCard(Modifier) {
        Column(
            Modifier.padding(horizontal = miniDp(26), vertical = miniDp(6)),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            val timeLabel = MobileWorkspaceRules.time(row.todo).ifBlank { "不设" }
            MiniCell("时间安排", timeLabel, Icons.Outlined.Schedule, enabled = !busy, onClick = {
                onField(MobileTaskField.TIME)
            })
            // This cell appears only when a time is set, has empty value text and no icon, and
            // sends MobileTaskField.TIME just as the schedule cell does.
            if (MobileWorkspaceRules.time(row.todo).isNotBlank()) {
                MiniCell("清除时间", "", enabled = !busy, onClick = { onField(MobileTaskField.TIME) })
            }
            val reminderLabel = MobileTodoGentleReminderRules.formatRemindDisplay(row.todo.remindAt).ifBlank { "不提醒" }
            MiniCell("🔔 提醒我", reminderLabel, Icons.Outlined.Notifications, enabled = !busy, onClick = {
                onField(MobileTaskField.REMIND)
            })
            val repeatLabel = MobileTaskDetailRules.repeatLabel(row.todo)
            MiniCell("重复", repeatLabel, Icons.Outlined.Repeat, enabled = !busy, onClick = {
                onField(MobileTaskField.REPEAT)
            })
            // A null, zero or negative estimate falls back to the unset label, and so does a null
            // from miniDuration. An estimate of 2 is passed on as 120.
            val estimateLabel = row.todo.estimatedTime?.takeIf { it > 0 }?.let { hours ->
                miniDuration(hours * 60) ?: "不设"
            } ?: "不设"
            MiniCell("预计时长", estimateLabel, Icons.Outlined.HourglassEmpty, enabled = !busy, onClick = {
                onField(MobileTaskField.ESTIMATE)
            })
            // The pin cell appears only when canPin allows it, and it calls onTop instead of
            // onField.
            if (MobileWorkspaceRules.canPin(row.todo)) {
                MiniCell("移到顶部", "调整顺序", Icons.Outlined.VerticalAlignTop, enabled = !busy, onClick = onTop)
            }
            // These arguments are positional, in the order label, value, icon, enabled and
            // onClick, followed by a final flag.
            MiniCell(
                "便签颜色",
                noteColorName(row.todo.noteColor),
                Icons.Outlined.Palette,
                !busy,
                { onField(MobileTaskField.COLOR) },
                false,
            )
        }
    }
}
