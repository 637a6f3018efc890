/*
 * Builds the timeline's lazy list rows from values captured at construction. Week mode emits only
 * the keyed week board. Otherwise the date strip comes first, followed by either the locked-day
 * prompt or, in order, the quick section, optional open banner, header, error, loading, empty
 * state, hourly grid and list rows. All flags and lists are fixed per instance, so a new instance
 * is needed to reflect new state; only listGridOpen is read as live state when invoke runs.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.almevio.android.data.model.TimeRecord

import kotlin.Pair

internal class MobileTimelineContentItemsLambda(private val weekMode: Boolean, private val state: MobileDayState, private val date: String, private val hasOpenBanner: Boolean, private val tasks: MobileTasksState, private val planError: String?, private val loaded: Boolean, private val items: List<MobileTimelineItem>, private val hourly: Boolean, private val weekBoard: @Composable () -> Unit, private val onDate: (String) -> Unit, private val colors: ColorScheme, private val monday: String, private val todayStr: String, private val weekRecordedDays: Set<String>, private val daysWithRecords: Set<String>, private val records: List<TimeRecord>, private val onMembership: () -> Unit, private val quickSection: @Composable () -> Unit, private val openBanner: @Composable () -> Unit, private val onSearch: () -> Unit, private val hasQuick: Boolean, private val onOpenQuick: () -> Unit, private val listGridOpen: MutableState<Boolean>, private val tagColors: Map<String, String>, private val onRefresh: () -> Unit, private val onCreate: (Long) -> Unit, private val selected: Long, private val onOpen: (MobileTimelineItem) -> Unit, private val onSelectedRange: (Pair<Long, Long>?) -> Unit, private val onRepeat: (TimeRecord) -> Unit, private val onSearchTag: (String) -> Unit, private val onDelete: (TimeRecord) -> Unit) : Function1<LazyListScope, Unit> {
    override fun invoke(scope: LazyListScope) {
        if (weekMode) {
            scope.item(key = "week-board") { weekBoard() }
        }
        if (!weekMode) {
            scope.item {
                MobileDateStrip(onDate, date, colors, monday, todayStr, weekRecordedDays, daysWithRecords, records)
            }
        }
        if (!weekMode) {
            // A locked day only shows the membership prompt
            if (state.locked && state.day == date) {
                scope.item { MobileLockedDay(state, colors, onMembership) }
            } else {
                scope.item { quickSection() }
                if (hasOpenBanner) {
                    scope.item { openBanner() }
                }
                scope.item {
                    MobileTimelineHeader(state, date, colors, loaded, records, onSearch, hasQuick, onOpenQuick, hourly, listGridOpen, todayStr, tagColors)
                }
                // The first non-null of the day error, task error and plan error wins, so at most
                // one error row shows; for example, with state.error null and tasks.error set, the
                // task error appears even if planError is also set.
                val error = state.error ?: tasks.error ?: planError
                if (error != null) {
                    scope.item { MobileTimelineError(error, onRefresh) }
                }
                // The spinner appears only before the first load completes; once loaded is true, a
                // reload keeps the existing rows instead.
                if (!loaded && state.loading) {
                    scope.item { MobileTimelineLoading(colors) }
                }
                if (loaded && items.isEmpty()) {
                    scope.item { MobileTimelineEmpty(onCreate, selected, colors) }
                }
                // The grid shows in hourly mode or when listGridOpen is set. In list mode with the
                // grid open, both the grid and the list rows below appear, and an empty day gets
                // the empty row plus the grid.
                if (loaded && (hourly || listGridOpen.value)) {
                    scope.item {
                        MobileHourlyTimeline(date, items, state, todayStr, onOpen, onSelectedRange, onCreate, onRepeat)
                    }
                }
                // List rows need only task data to be loaded, so they can render before the day
                // itself finishes loading; hourly mode omits them.
                if ((loaded || tasks.loaded) && !hourly) {
                    // Keying by item.key lets Compose keep row state when items move; keys must be
                    // unique within items or the lazy list throws.
                    scope.itemsIndexed(items, key = { _, item -> item.key }) { index, item ->
                        MobileTimelineListRow(
                            item = item,
                            index = index,
                            tagColors = tagColors,
                            items = items,
                            date = date,
                            todayStr = todayStr,
                            onSearchTag = onSearchTag,
                            onOpen = onOpen,
                            onDelete = onDelete,
                            onRepeat = onRepeat,
                        )
                    }
                }
            }
        }
    }
}
