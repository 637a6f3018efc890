package com.almevio.android.ui.timeline

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import com.almevio.android.data.model.TimeRecord
import com.almevio.android.data.model.Todo
import java.util.Date

/**
 * Every field is only forwarded; nothing here reads, checks or changes a value, so the item gets
 * exactly what the constructor received.
 */
private class CalendarWeekViewLazyContent(
    private val displayMode: CalendarDisplayMode,
    private val weekDays: List<Date>,
    private val colWidthPx: Float,
    private val densityVal: Float,
    private val quickAddDayState: MutableState<Date>,
    private val quickAddMinutesState: MutableState<Int>,
    private val showQuickAddState: MutableState<Boolean>,
    private val colWidth: Float,
    private val recordsByDate: Map<String, List<TimeRecord>>,
    private val onRecordClick: (TimeRecord) -> Unit,
    private val onRecordEdit: (TimeRecord) -> Unit,
    private val todos: List<Todo>,
    private val onTodoEdit: (Todo) -> Unit
) : (LazyListScope) -> Unit {
    /**
     * Each call adds one item with no key or content type, so the list tells it apart only by its
     * position.
     */
    override fun invoke(scope: LazyListScope) {
        scope.item {
            // Inside the item lambda the receiver is a LazyItemScope, so the this@ qualifier makes
            // each argument plainly this class's property.
            CalendarWeekViewItem(
                displayMode = this@CalendarWeekViewLazyContent.displayMode,
                weekDays = this@CalendarWeekViewLazyContent.weekDays,
                colWidthPx = this@CalendarWeekViewLazyContent.colWidthPx,
                densityVal = this@CalendarWeekViewLazyContent.densityVal,
                quickAddDayState = this@CalendarWeekViewLazyContent.quickAddDayState,
                quickAddMinutesState = this@CalendarWeekViewLazyContent.quickAddMinutesState,
                showQuickAddState = this@CalendarWeekViewLazyContent.showQuickAddState,
                colWidth = this@CalendarWeekViewLazyContent.colWidth,
                recordsByDate = this@CalendarWeekViewLazyContent.recordsByDate,
                onRecordClick = this@CalendarWeekViewLazyContent.onRecordClick,
                onRecordEdit = this@CalendarWeekViewLazyContent.onRecordEdit,
                todos = this@CalendarWeekViewLazyContent.todos,
                onTodoEdit = this@CalendarWeekViewLazyContent.onTodoEdit
            )
        }
    }
}
