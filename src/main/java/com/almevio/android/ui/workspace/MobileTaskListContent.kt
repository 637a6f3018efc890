/*
 * Emits the rows of the task board into a lazy list, in a fixed top-to-bottom order: optional
 * search field, header, segment bar and toolbar, then conditional navigator, tag filter and
 * banners, the task body and trailing hints. Every piece of state and every callback comes in
 * through the constructor. Because the class is itself a function of LazyListScope, an instance
 * can be passed wherever a list-builder lambda is expected. The task body is either one quadrant
 * item or, for each group, a heading, an optional placeholder and one keyed card per row. Most
 * banners and the body wait for state.loaded.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ColorScheme
import com.almevio.android.data.model.Todo

/** Builds the lazy list body of the task board. */
internal class MobileTaskListContent(
    private val searching: Boolean,
    private val segment: MobileTaskSegment,
    private val tags: List<String>,
    private val state: MobileTasksState,
    private val segmentCounts: Map<MobileTaskSegment, Int>,
    private val quadrant: Boolean,
    private val inboxStaleDays: Int,
    private val groups: List<MobileTaskGroup>,
    private val query: String,
    private val tag: String,
    private val onQuery: (String) -> Unit,
    private val colors: ColorScheme,
    private val today: String,
    private val onSegment: (MobileTaskSegment) -> Unit,
    private val onBatch: () -> Unit,
    private val onExport: () -> Unit,
    private val onViewMode: (Boolean) -> Unit,
    private val dayLoading: Boolean,
    private val onShiftDay: (Int) -> Unit,
    private val day: String,
    private val onBackToday: () -> Unit,
    private val onTag: (String) -> Unit,
    private val onRefresh: () -> Unit,
    private val onStaleMoveToday: (Todo) -> Unit,
    private val onStaleSnooze: (Todo, Int) -> Unit,
    private val onStaleDrop: (Todo) -> Unit,
    private val onToggle: (MobileTaskRow) -> Unit,
    private val onOpen: (MobileTaskRow) -> Unit,
    private val onQuadrantAdd: (String) -> Unit,
    private val onMoveAll: () -> Unit,
    private val onOrder: (List<Todo>) -> Unit,
    private val onCreate: (String?) -> Unit,
    private val onPin: ((MobileTaskRow) -> Unit)?,
    private val onDelete: ((MobileTaskRow) -> Unit)?,
    private val onFocus: (MobileTaskRow) -> Unit,
    private val onMoveToday: (MobileTaskRow) -> Unit,
    private val onMoveTop: (MobileTaskRow) -> Unit,
    private val onDate: (MobileTaskRow) -> Unit,
    private val onInbox: (MobileTaskRow) -> Unit,
    private val onMembership: () -> Unit,
) : (LazyListScope) -> Unit {

    override fun invoke(lazyColumn: LazyListScope) {
        // The order of the item calls below is the on-screen order, so moving a call moves that
        // element in the list.
        if (searching) {
            lazyColumn.item { SearchCapsuleBar(query, onQuery, segment.title, groups.sumOf { it.rows.size }) { onQuery("") } }
        }
        lazyColumn.item { MobileTaskStatistics(state.all, state.days[today].orEmpty(), state.loaded) }
        lazyColumn.item { SegmentRow(segment, segmentCounts, colors, onSegment) }
        lazyColumn.item { TaskBoardToolbarItem(colors, onBatch, onExport, onViewMode, quadrant) }
        if (segment == MobileTaskSegment.TODAY) {
            lazyColumn.item {
                MobileTaskBoardDayHeader(colors, day, today, dayLoading, onShiftDay, onBackToday)
            }
        }
        // A filter needs at least two tags, so with one tag or none it is left out.
        if (tags.size > 1) {
            lazyColumn.item { MobileTaskBoardTagRow(colors, tags, tag, onTag) }
        }
        state.error?.let { error ->
            val refresh = onRefresh
            lazyColumn.mobileTaskBoardErrorItem(error, refresh)
        }
        // Only the first load shows this bar; once loaded is true, later reloads keep the existing
        // content without it.
        if (state.loading && !state.loaded) {
            lazyColumn.item { MobileTaskLoadingBar(colors) }
        }
        if (segment == MobileTaskSegment.TODAY && state.loaded) {
            // A missing count counts as zero and hides the banner; a count of 3 shows a banner
            // carrying 3.
            val overdue = segmentCounts[MobileTaskSegment.OVERDUE] ?: 0
            if (overdue > 0) {
                lazyColumn.item { MobileTaskOverdueBanner(onSegment, overdue) }
            }
        }
        // Stale reminders apply only to the list view of the inbox, and an inboxStaleDays of zero
        // or below turns them off.
        if (
            segment == MobileTaskSegment.INBOX &&
                state.loaded &&
                !quadrant &&
                inboxStaleDays > 0
        ) {
            val staleRows =
                MobileTodoGentleReminderRules.filterStaleInboxTodos(
                    state.all,
                    inboxStaleDays,
                )
            if (staleRows.isNotEmpty()) {
                // The fixed key lets the card keep its identity while rows around it change.
                lazyColumn.item(key = "inbox-stale-card") {
                    MobileInboxStaleCard(
                        staleRows,
                        inboxStaleDays,
                        state.busy,
                        onStaleMoveToday,
                        { onStaleSnooze(it, inboxStaleDays) },
                        onStaleDrop,
                    )
                }
            }
        }

        // Quadrant and list views exclude each other, since they test quadrant with opposite
        // results.
        if (state.loaded && quadrant) {
            lazyColumn.item(key = "quadrants") {
                MobileTaskQuadrantItem(groups, segment, state, onToggle, onOpen, onQuadrantAdd)
            }
        }
        if (state.loaded && !quadrant) {
            for (group in groups) {
                lazyColumn.item(key = "heading-${group.title}") {
                    MobileTaskGroupHeader(
                        group,
                        state,
                        segment,
                        onMoveAll,
                        onOrder,
                        onCreate,
                        day,
                        colors,
                    )
                }
                // The placeholder follows the heading, and the items call after it then adds
                // nothing for the empty group.
                if (group.rows.isEmpty()) {
                    lazyColumn.item { MobileTaskEmptyPlaceholder(colors) }
                }
                val rows = group.rows
                lazyColumn.items(rows, key = { row -> row.key }) { row ->
                    val contains = row.todo.id in state.busy
                    // Moving to today is only offered for open, non-template tasks dated before today.
                    val moveToToday: (() -> Unit)? =
                        if (
                            MobileWorkspaceRules.open(row.todo) &&
                                !MobileWorkspaceRules.recurrenceTemplate(row.todo)
                        ) {
                            // A missing taskDate becomes a blank string and gets no action.
                            // Otherwise the first ten characters are compared with today as
                            // strings, so both values must share one zero-padded, fixed-width day
                            // format for the ordering to hold.
                            val taskDay = (row.todo.taskDate ?: "").take(10)
                            if (taskDay.isNotBlank() && taskDay < today) {
                                { onMoveToday(row) }
                            } else {
                                null
                            }
                        } else {
                            null
                        }
                    MobileTodoCard(
                        row = row,
                        busy = contains,
                        onOpen = { onOpen(row) },
                        onToggle = { onToggle(row) },
                        onFocus = { onFocus(row) },
                        childBusy = state.busy,
                        onPin = onPin?.let { pin -> { pin(row) } },
                        onMoveToday = moveToToday,
                        onMoveTop = { onMoveTop(row) },
                        onDate = { onDate(row) },
                        onInbox = { onInbox(row) },
                        onDelete = onDelete?.let { del -> { del(row) } },
                    )
                }
            }
        }

        // The search history hint only appears when a query is typed and the rules report history
        // hidden by the current query, tag and completedFrom.
        if (state.loaded && query.isNotBlank()) {
            if (
                MobileWorkspaceRules.hasHiddenSearchHistory(
                    state.all,
                    query,
                    tag,
                    state.completedFrom,
                )
            ) {
                lazyColumn.item { MobileTaskSearchHistoryHint(colors, onMembership) }
            }
        }

        // Copying to a local lets Kotlin smart-cast completedFrom to non-null inside the any
        // lambda.
        val completedFrom = state.completedFrom
        if (
            state.loaded &&
                segment == MobileTaskSegment.DONE &&
                completedFrom != null &&
                state.all.any {
                    // The membership hint appears when at least one closed task's completed day
                    // sorts before completedFrom.
                    !MobileWorkspaceRules.open(it) &&
                        MobileWorkspaceRules.completedDay(it) < completedFrom
                }
        ) {
            lazyColumn.item { MobileTaskMembershipHint(onMembership) }
        }

    }
}
