package com.almevio.android.ui.timeline

import androidx.compose.foundation.lazy.LazyListScope
import com.almevio.android.data.model.TimeRecord
import com.almevio.android.data.model.Todo
import java.util.Date

/**
 * CalendarWeekView 的 LazyColumn 内容构建器。
 */
internal class TimelineItemsBuilder(
    private val dayColWidth: Float,
    private val subColWidth: Float,
    private val threeDays: List<Date>,
    private val recordsByDate: Map<String, List<TimeRecord>>,
    private val todos: List<Todo>,
    private val onRecordClick: (TimeRecord) -> Unit,
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        // Only a single item is emitted, so the whole grid composes as one block and the
        // LazyColumn adds only scrolling.
        scope.item {
            CalendarWeekViewItemContent(
                dayColWidth = dayColWidth,
                subColWidth = subColWidth,
                threeDays = threeDays,
                recordsByDate = recordsByDate,
                todos = todos,
                onRecordClick = onRecordClick,
            )
        }
    }
}
