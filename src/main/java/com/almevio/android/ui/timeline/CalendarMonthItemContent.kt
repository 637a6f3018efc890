package com.almevio.android.ui.timeline

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.almevio.android.data.model.TimeRecord
import java.util.Date

internal class CalendarMonthItemContent(
    private val items: List<Date?>,
    private val displayMode: CalendarDisplayMode,
    private val recordsByDate: Map<String, List<TimeRecord>>,
    private val todosByDate: Map<String, List<TimeRecord>>,
    private val onDayTap: (Date) -> Unit,
) {
    @Composable
    operator fun invoke(gridScope: LazyGridItemScope, index: Int) {
        // The index must lie within items, or this throws.
        val date = items[index]
        if (date != null) {
            // Both maps are looked up with this key, so their keys must use the same format that
            // dateKeyString produces.
            val dateKey = dateKeyString(date)
            val dayRecords = if (displayMode == CalendarDisplayMode.TODOS) {
                emptyList()
            } else {
                recordsByDate[dateKey] ?: emptyList()
            }
            val dayTodos = if (displayMode != CalendarDisplayMode.RECORDS) {
                todosByDate[dateKey] ?: emptyList()
            } else {
                emptyList()
            }
            MonthDayCell(
                date = date,
                records = dayRecords,
                todos = dayTodos,
                onClick = CalendarDayTapAction(onDayTap, date),
            )
        } else {
            // Empty placeholder cell for days outside the month
            Box(modifier = Modifier.height(72.dp))
        }
    }
}
