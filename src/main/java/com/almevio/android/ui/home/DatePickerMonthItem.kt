/*
 * Renders one entry of the month list and decides from selectedYear, todayYear and todayMonth
 * whether that month may be picked. A month that may not be picked is left out of the list
 * entirely. An allowed month is clickable text that stores its number in selectedMonth through
 * DatePickerMonthClick. The entry that equals selectedMonth is drawn larger, bold and in Primary.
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

// 月を選択
internal class DatePickerMonthItem(
    private val months: List<Int>,
    private val todayYear: Int,
    private val todayMonth: Int,
    private val selectedMonth: MutableState<Int>,
    private val selectedYear: MutableState<Int>,
) {
    @Composable
    operator fun invoke(
        item: LazyItemScope,
        index: Int,
    ) {
        // index must be a valid position in months; DatePickerMonthList keeps it valid by passing
        // months.size as the item count.
        val month = months[index]
        // 年が現在年より前の場合はすべての月を選択可能
        // 年が現在年と同じ場合のみ、現在月以前の月を選択可能
        val isEnabled = if (selectedYear.value < todayYear) {
            true
        } else if (selectedYear.value == todayYear) {
            month <= todayMonth
        } else {
            false
        }
        val isSelected = month == selectedMonth.value
        // A disabled month emits nothing, so it is not drawn greyed out.
        if (isEnabled) {
            // Keyed on selectedMonth and month, so this item reuses the same handler across
            // recompositions until one of them changes.
            val onClick = remember(selectedMonth, month) { DatePickerMonthClick(month, selectedMonth) }
            Text(
                text = month.toString(),
                modifier =
                    Modifier
                        .clickable(onClick = onClick)
                        .padding(vertical = 8.dp),
                color = if (isSelected) Primary else TextSecondary,
                fontSize = if (isSelected) 20.sp else 16.sp,
                fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
            )
        }
    }
}
