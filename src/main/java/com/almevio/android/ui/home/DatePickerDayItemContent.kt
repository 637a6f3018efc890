/*
 * Renders one row of a lazy list of days, using the shared selected year and month together with
 * today's date. Rows for days after today emit nothing, and the selected day is highlighted.
 * Tapping a row stores that day in the shared selected-day state, which recomposes the highlight.
 */
package com.almevio.android.ui.home

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.almevio.android.ui.theme.Primary
import com.almevio.android.ui.theme.TextSecondary

internal class DatePickerDayItemContent(
    private val days: List<Int>,
    private val todayYear: Int,
    private val todayMonth: Int,
    private val todayDay: Int,
    private val selectedDay: MutableState<Int>,
    private val selectedYear: MutableState<Int>,
    private val selectedMonth: MutableState<Int>
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        with(scope) {
            // The index must fall inside days; the list builder passes indices from 0 up to
            // days.size - 1.
            val day = days[index]
            // Days after today are not listed
            val isDisabled = selectedYear.value >= todayYear &&
                (selectedYear.value != todayYear || selectedMonth.value >= todayMonth) &&
                (selectedYear.value != todayYear || selectedMonth.value != todayMonth || day > todayDay)
            // A day is hidden in three cases: the selected year is later than today's, the year
            // matches but the month is later, or both match and the day is past today. With today
            // 2024-05-10, any day of 2024-06 or 2025 is hidden. In 2024-05, days 11 and up are
            // hidden. In 2024-04, nothing is hidden. A hidden index still takes an empty item in
            // the list.
            if (!isDisabled) {
                // Only the day number is compared, so the same number stays highlighted after the
                // month or year changes.
                val isSelected = day == selectedDay.value
                // Keying remember on selectedDay and day reuses the click action until either key
                // changes.
                Text(
                    text = day.toString(),
                    modifier = Modifier
                        .clickable(onClick = remember(selectedDay, day) { DatePickerDaySelectAction(day, selectedDay) })
                        .padding(vertical = 8.dp),
                    color = if (isSelected) Primary else TextSecondary,
                    fontSize = if (isSelected) 20.sp else 16.sp,
                    fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal
                )
            }
        }
    }
}
