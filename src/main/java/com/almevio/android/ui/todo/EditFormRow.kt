/*
 * Renders a row of three equal-width tappable tiles that all write one caller-owned date string.
 * The first tile sets it to todayDate, the second clears it to an empty string, and the third
 * opens the platform date picker and stores the chosen day as zero-padded year-month-day text.
 * Which tile looks selected is never stored separately: every recomposition works it out again
 * from taskDate.value, so any outside write to that state moves the highlight too. Each successful
 * selection also sets expandedSection to null.
 */
package com.almevio.android.ui.todo

import android.content.Context
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.almevio.android.ui.theme.primary
import java.util.Calendar

/**
 * The ColumnScope receiver only limits where this can be called. The weight modifiers below
 * resolve against the RowScope of the inner Row.
 */
@Composable
fun ColumnScope.EditFormRow(
    todayDate: String,
    taskDate: MutableState<String>,
    expandedSection: MutableState<String?>,
    context: Context
) {
    // With weight 1f on each tile, the three tiles split the width left after the two 8dp gaps
    // equally.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top
    ) {
        // 今日 section
        Surface(
            modifier = Modifier
                .weight(1f)
                .border(
                    width = 1.dp,
                    color = if (taskDate.value == todayDate) primary else Color.Transparent,
                    shape = RoundedCornerShape(8.dp)
                )
                .clickable {
                    // Writing taskDate recomposes all three tiles, so this tile lights up and the
                    // others dim in the same frame.
                    taskDate.value = todayDate
                    expandedSection.value = null
                },
            shape = RoundedCornerShape(8.dp),
            color = if (taskDate.value == todayDate) primary.copy(alpha = 0.12f) else MaterialTheme.colorScheme.surfaceVariant
        ) {
            // Horizontal padding is zero, so the centred label can use the tile's full width.
            Column(
                modifier = Modifier.padding(horizontal = 0.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The contentDescription is null, so the icon is decorative and the Text below is
                // the only label.
                Icon(
                    imageVector = Icons.Default.DateRange,
                    contentDescription = null,
                    modifier = Modifier.size(16.dp),
                    tint = if (taskDate.value == todayDate) primary else MaterialTheme.colorScheme.onSurfaceVariant
                )
                Spacer(modifier = Modifier.height(2.dp))
                Text(
                    text = "今",
                    color = if (taskDate.value == todayDate) primary else MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 12.sp,
                    fontWeight = if (taskDate.value == todayDate) FontWeight.Medium else FontWeight.Normal
                )
            }
        }

        // 长期 section
        Surface(
            modifier = Modifier
                .weight(1f)
                .border(
                    width = 1.dp,
                    color = if (taskDate.value.isEmpty()) Color(0xFF9CA3AF) else Color.Transparent,
                    shape = RoundedCornerShape(8.dp)
                )
                .clickable {
                    // The empty string is what selects this tile. It also makes showCalendar
                    // false, so the picker tile drops its highlight.
                    taskDate.value = ""
                    expandedSection.value = null
                },
            shape = RoundedCornerShape(8.dp),
            color = if (taskDate.value.isEmpty()) Color(0xFF9CA3AF).copy(alpha = 0.12f) else MaterialTheme.colorScheme.surfaceVariant
        ) {
            // Same layout as the first tile's content, so all three tiles line up at the same
            // height.
            Column(
                modifier = Modifier.padding(horizontal = 0.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The tint, border, fill and font weight all test the same isEmpty condition, so
                // they always agree.
                Icon(
                    imageVector = Icons.Default.Refresh,
                    contentDescription = null,
                    modifier = Modifier.size(16.dp),
                    tint = if (taskDate.value.isEmpty()) Color(0xFF9CA3AF) else MaterialTheme.colorScheme.onSurfaceVariant
                )
                Spacer(modifier = Modifier.height(2.dp))
                Text(
                    text = "长",
                    color = if (taskDate.value.isEmpty()) Color(0xFF9CA3AF) else MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 12.sp,
                    fontWeight = if (taskDate.value.isEmpty()) FontWeight.Medium else FontWeight.Normal
                )
            }
        }

        // 选日期 section
        val showCalendar = taskDate.value.isNotEmpty() && taskDate.value != todayDate
        // showCalendar is true only for a non-empty value other than todayDate. If the picker
        // returns a string equal to todayDate, the first tile highlights instead of this one.
        Surface(
            modifier = Modifier
                .weight(1f)
                .border(
                    width = 1.dp,
                    color = if (showCalendar) primary else Color.Transparent,
                    shape = RoundedCornerShape(8.dp)
                )
                .clickable {
                    // The dialog opens on the device's current date, not on the date already held
                    // in taskDate.
                    val cal = Calendar.getInstance()
                    // The listener runs only when the user confirms a date. Cancelling leaves
                    // taskDate and expandedSection unchanged. The month from the picker is
                    // zero-based, hence m + 1: m = 0 and d = 5 format as "01" and "05". Locale.US
                    // keeps the digits ASCII.
                    android.app.DatePickerDialog(
                        context,
                        { _, y, m, d ->
                            taskDate.value = "%04d-%02d-%02d".format(java.util.Locale.US, y, m + 1, d)
                            // This clears expandedSection the same way the other two tiles do, but
                            // only after a date is picked, not when the tile is tapped.
                            expandedSection.value = null
                        },
                        cal.get(Calendar.YEAR),
                        cal.get(Calendar.MONTH),
                        cal.get(Calendar.DAY_OF_MONTH)
                    ).show()
                },
            shape = RoundedCornerShape(8.dp),
            color = if (showCalendar) primary.copy(alpha = 0.12f) else MaterialTheme.colorScheme.surfaceVariant
        ) {
            Column(
                modifier = Modifier.padding(horizontal = 0.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Icon(
                    imageVector = Icons.Default.DateRange,
                    contentDescription = null,
                    modifier = Modifier.size(16.dp),
                    tint = if (showCalendar) primary else MaterialTheme.colorScheme.onSurfaceVariant
                )
                Spacer(modifier = Modifier.height(2.dp))
                // substring(5) drops the four-digit year and its dash from the stored string, so
                // the tile shows only month and day. Otherwise it shows the fixed prompt text.
                Text(
                    text = if (showCalendar) taskDate.value.substring(5) else "选日期",
                    color = if (showCalendar) primary else MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 12.sp,
                    fontWeight = if (showCalendar) FontWeight.Medium else FontWeight.Normal
                )
            }
        }
    }
}
