/*
 * Builds the calendar screen's lazy list. The list has an optional month error banner, the month
 * grid, the action row and an optional day error banner. It ends with at most one of these: a
 * membership prompt, an empty-day notice or the entries card. As a function of LazyListScope, an
 * instance can be passed wherever a LazyColumn content lambda is expected. Every State value is
 * read only when it is invoked.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.almevio.android.data.model.TimeRecord
import com.almevio.android.data.model.Todo

internal class MobileCalendarLazyColumnContent(
    private val entries: List<Triple<Long, Todo, TimeRecord>>,
    private val monthState: State<MobileRangeState>,
    private val monthModel: MobileRangeViewModel,
    private val cells: List<MobileMonthCell>,
    private val month: MutableState<String>,
    private val selected: MutableState<String>,
    private val today: String,
    private val todoDays: Set<String>,
    private val recordDays: Set<String>,
    private val addingRecord: MutableState<Boolean>,
    private val addingTodo: MutableState<Boolean>,
    private val tasks: State<MobileTasksState>,
    private val dayState: State<MobileDayState>,
    private val dayModel: MobileWorkspaceViewModel,
    private val onMembership: () -> Unit,
    private val detail: MutableState<MobileTaskRow?>,
    private val editRecord: MutableState<Int?>,
) : (LazyListScope) -> Unit {
    /**
     * Items are added in a fixed order, which is also their order on screen from top to bottom.
     */
    override fun invoke(scope: LazyListScope) {
        val monthError = monthState.value.error
        if (monthError != null) {
            scope.item { MobileCalendarErrorBanner(message = monthError, model = monthModel, cells = cells, month = month) }
        }
        scope.item { MobileCalendarMonthSection(cells = cells, month = month, selected = selected, today = today, monthState = monthState, todoDays = todoDays, recordDays = recordDays) }
        scope.item { MobileCalendarActionsSection(addingRecord = addingRecord, addingTodo = addingTodo, selected = selected, tasks = tasks, dayState = dayState) }
        // The tasks error takes priority over the day error, so at most one day banner appears. If
        // both are set, only the tasks message shows.
        val dayError = tasks.value.error ?: dayState.value.error
        if (dayError != null) {
            scope.item { MobileCalendarDayErrorBanner(message = dayError, model = dayModel, selected = selected) }
        }
        // A locked day shows the membership prompt instead of its entries.
        if (dayState.value.locked) {
            scope.item { MobileCalendarLockedBanner { onMembership() } }
        } else if (tasks.value.loaded && dayState.value.loaded && entries.isEmpty()) {
            // The empty notice needs both tasks and day to be loaded. While either is still
            // loading with no entries, nothing is added below the actions.
            scope.item { MobileCalendarEmptyDayBanner() }
        } else if (entries.isNotEmpty()) {
            // This is reached only for an unlocked day that has at least one entry.
            scope.item {
                MobileCalendarEntriesItem(
                    entries = entries,
                    selected = selected,
                    detail = detail,
                    editRecord = editRecord,
                )
            }
        }
    }
}
