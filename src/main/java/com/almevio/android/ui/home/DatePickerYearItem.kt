/*
 * Renders one entry of the year list as clickable text. Unlike months, every year in the list can
 * be picked. A click stores the year in selectedYear through DatePickerYearClick. Reading
 * selectedYear here makes the entry recompose and restyle when the selection changes.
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

// 年を選択
internal class DatePickerYearItem(
    private val years: List<Int>,
    private val selectedYear: MutableState<Int>,
) {
    @Composable
    operator fun invoke(
        item: LazyItemScope,
        index: Int,
    ) {
        // index must be a valid position in years; DatePickerYearList passes years.size as the
        // item count.
        val year = years[index]
        // The selected year is drawn at 20.sp, bold and in Primary; other years use 16.sp, normal
        // weight and TextSecondary.
        val isSelected = year == selectedYear.value
        // Keyed on selectedYear and year, so each entry keeps one handler across recompositions.
        val onClick = remember(selectedYear, year) { DatePickerYearClick(year, selectedYear) }
        Text(
            text = year.toString(),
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
