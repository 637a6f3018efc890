/*
 * Draws three equal-width buttons in one row for setting a task's date: today, undecided, and a
 * custom date. Everything is driven by the shared taskDateState string. Each button gets its
 * border, fill and text colors by comparing that string with todayDate or testing it for
 * emptiness. The first two buttons write the state directly and reset expandedSectionState to
 * null. The third hands both states and the context to openDatePicker.
 */
package com.almevio.android.ui.todo

import android.content.Context
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.almevio.android.ui.theme.Primary

/**
 * The ColumnScope receiver means it must be called inside a Column, as the card content lambda in
 * DateChoiceRowAnimatedContent does.
 */
@Composable
internal fun ColumnScope.DateChoiceRowContent(
    todayDate: String,
    taskDateState: MutableState<String>,
    expandedSectionState: MutableState<String?>,
    context: Context
) {
    // weight(1f) on each Surface splits the width left after the 8dp gaps evenly, so a longer
    // label stays within its third. Alignment.Top keeps shorter buttons aligned at the top.
    Row(
        modifier = Modifier
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top
    ) {
        // ── 오늘로 버튼 ──
        Surface(
            modifier = Modifier
                .weight(1f)
                .border(
                    width = 1.dp,
                    color = if (taskDateState.value == todayDate) {
                        // Highlighted only when the stored date equals todayDate as a plain string
                        // comparison, so both strings must use the same format.
                        Primary
                    } else {
                        Color.Transparent
                    },
                    shape = RoundedCornerShape(8.dp)
                )
                .clickable(
                    onClick = {
                        taskDateState.value = todayDate
                        expandedSectionState.value = null
                    }
                ),
            shape = RoundedCornerShape(8.dp),
            color = if (taskDateState.value == todayDate) {
                Primary.copy(alpha = 0.12f)
            } else {
                MaterialTheme.colorScheme.surfaceVariant
            }
        ) {
            Text(
                text = "📅 오늘로",
                modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
                style = MaterialTheme.typography.bodySmall,
                color = if (taskDateState.value == todayDate) {
                    Primary
                } else {
                    MaterialTheme.colorScheme.onSurfaceVariant
                }
            )
        }

        // ── 미정 버튼 ──
        Surface(
            modifier = Modifier
                .weight(1f)
                .border(
                    width = 1.dp,
                    color = if (taskDateState.value.isEmpty()) {
                        // An empty string means no date is chosen, and this button lights up. Its
                        // border uses the fixed color literal, and its fill uses a 12% alpha copy
                        // of that color.
                        Color(0xFF9CA3AF)
                    } else {
                        Color.Transparent
                    },
                    shape = RoundedCornerShape(8.dp)
                )
                .clickable(
                    onClick = {
                        taskDateState.value = ""
                        expandedSectionState.value = null
                    }
                ),
            shape = RoundedCornerShape(8.dp),
            color = if (taskDateState.value.isEmpty()) {
                Color(0xFF9CA3AF).copy(alpha = 0.12f)
            } else {
                MaterialTheme.colorScheme.surfaceVariant
            }
        ) {
            Text(
                text = "💭 미정",
                modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
                style = MaterialTheme.typography.bodySmall,
                color = if (taskDateState.value.isEmpty()) {
                    Primary
                } else {
                    MaterialTheme.colorScheme.onSurfaceVariant
                }
            )
        }

        // ── 날짜 선정 버튼 ──
        Surface(
            modifier = Modifier
                .weight(1f)
                .border(
                    width = 1.dp,
                    color = if (taskDateState.value.isNotEmpty() &&
                        taskDateState.value != todayDate
                    ) {
                        // Selected only for a non-empty value that differs from todayDate, so any
                        // non-empty value highlights exactly one of the first and third buttons.
                        Primary
                    } else {
                        Color.Transparent
                    },
                    shape = RoundedCornerShape(8.dp)
                )
                .clickable(
                    onClick = {
                        openDatePicker(context, taskDateState, expandedSectionState)
                    }
                ),
            shape = RoundedCornerShape(8.dp),
            color = if (taskDateState.value.isNotEmpty() &&
                taskDateState.value != todayDate
            ) {
                Primary.copy(alpha = 0.12f)
            } else {
                MaterialTheme.colorScheme.surfaceVariant
            }
        ) {
            // This button's click lambda does not write the state itself; any new value reaches it
            // through openDatePicker, which is given both state holders.
            Text(
                text = when {
                    // Both an empty value and today's value fall back to the generic label,
                    // because those cases are already marked by the first two buttons.
                    taskDateState.value.isEmpty() -> "🗓️ 날짜 선정"
                    // For example, if taskDateState holds todayDate, the first button is
                    // highlighted and this one shows the generic label. Any other non-empty value
                    // goes through formatDateLabel and is shown after the calendar emoji.
                    taskDateState.value == todayDate -> "🗓️ 날짜 선정"
                    else -> "🗓️ ${formatDateLabel(taskDateState.value)}"
                },
                modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
                style = MaterialTheme.typography.bodySmall,
                color = if (taskDateState.value.isNotEmpty() &&
                    taskDateState.value != todayDate
                ) {
                    Primary
                } else {
                    MaterialTheme.colorScheme.onSurfaceVariant
                }
            )
        }
    }
}
