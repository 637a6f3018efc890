/*
 * Builds the imprint workspace's lazy list from one snapshot of values: either a calendar by
 * itself, or a stack of header, body, review and history items. The constructor captures every
 * value and MutableState handle the list needs. Each call to invoke emits items into the
 * LazyListScope it is given, so the item sequence is rebuilt from current values every time.
 * Shared holders such as board, descending, gallery and the pending-day states are read here and
 * passed on to item composables, which may change them.
 */
package com.almevio.android.ui.workspace

import android.content.SharedPreferences
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Implements Function1 so an instance can be passed where a LazyListScope content lambda is
 * expected, and it keeps no state beyond its constructor values.
 */
internal class MobileImprintContent33Scope(
    private val modernLayout: Boolean,
    private val state: MobileImprintState,
    private val history: List<MobileImprintHistoryCard>,
    private val calendarOpen: MutableState<Boolean>,
    private val today: String,
    private val writtenDates: Set<String>,
    private val calMonthYm: MutableState<String>,
    private val onMembership: () -> Unit,
    private val pendingReaderDay: MutableState<String?>,
    private val onDay: (String) -> Unit,
    private val selected: Long,
    private val blocked: Boolean,
    private val colors: ColorScheme,
    private val onRetry: () -> Unit,
    private val levelColor: Color,
    private val imageOrigin: String,
    private val currentLevel: Int,
    private val readerOpen: MutableState<Boolean>,
    private val weekdayText: String,
    private val plainWords: Int,
    private val levelMenu: MutableState<Boolean>,
    private val onTheme: (String, Int) -> Unit,
    private val title: MutableState<String>,
    private val focusManager: FocusManager,
    private val imprintCutoff: String,
    private val imprintMember: MutableState<MemberRange?>,
    private val imprintFreeDays: Int,
    private val gallery: MutableState<List<String>>,
    private val galleryIndex: MutableIntState,
    private val richOpen: MutableState<Boolean>,
    private val dayNumber: String,
    private val relDay: String,
    private val monthYearText: String,
    private val descending: MutableState<Boolean>,
    private val preferences: SharedPreferences,
    private val account: String,
    private val editText: MutableState<String>,
    private val editing: MutableState<Boolean>,
    private val exportOpen: MutableState<Boolean>,
    private val board: MutableState<Boolean>,
    private val swipedKey: MutableState<String?>,
    private val pendingEditDay: MutableState<String?>,
    private val deleteConfirmDay: MutableState<String?>,
    private val onMoreHistory: () -> Unit,
) : Function1<LazyListScope, Unit> {

    override fun invoke(lazy: LazyListScope) {
        // In modern mode an open calendar replaces the whole list; in classic mode calendarOpen is
        // never consulted, so the regular stack always renders.
        if (modernLayout && calendarOpen.value) {
                    lazy.item {
                        MobileImprintContent33Calendar(state, today, writtenDates, calMonthYm, onMembership, calendarOpen, pendingReaderDay, onDay)
                    }
                } else {
                lazy.item { MobileImprintWeekRow(selected, blocked, state, today, onDay, colors, writtenDates) }
                // The error banner shows only while the state is not loaded, so a loaded state
                // that still carries an error renders normally.
                state.error?.takeIf { state.loaded.not() }?.let { message ->
                    lazy.item { MobileImprintContent33ErrorBanner(message, onRetry) }
                }
                // Before loading finishes, exactly one of banner or spinner appears: an error
                // gives the banner, and no error gives the spinner.
                if (!state.loaded && state.error == null) {
                    lazy.item { MobileImprintContent33Loading(colors) }
                }
                if (state.loaded && modernLayout) {
                    lazy.item { MobileImprintContent33ModernBody(state, selected, levelColor, colors, imageOrigin, currentLevel, readerOpen, onRetry, weekdayText, today, plainWords, levelMenu, blocked, onTheme, title, focusManager, imprintCutoff, imprintMember, imprintFreeDays, onMembership, gallery, galleryIndex, richOpen) }
                } else if (state.loaded) {
                    lazy.item { LevelCardItem(levelColor, colors, plainWords, dayNumber, relDay, weekdayText, monthYearText, state, onTheme, title, currentLevel, blocked)(this) }
                    val review = state.review
                    // The rich prompt appears when the review content passes
                    // MobileImprintRules.simple, or when richMoments returns non-null for the
                    // current sort order.
                    if (review != null && (MobileImprintRules.simple(review.content) || MobileImprintHistoryRules.richMoments(review.content, descending.value) != null)) {
                        lazy.item { MobileImprintContent33RichPrompt(colors, blocked, descending, preferences, account) }
                    }
                    if (review != null && review.content.isNotEmpty()) {
                        // Content that simple accepts is rendered as moments, each a time label
                        // plus a markdown body, followed by the inline editor; all other content
                        // takes the rich path.
                        if (MobileImprintRules.simple(review.content)) {
                            val moments = MobileImprintHistoryRules.moments(review.content, descending.value)
                            // Rows are keyed through MobileImprintContent33MomentKey, which is
                            // built over this same moments list, so keys and indices stay aligned.
                            lazy.items(moments.size, key = MobileImprintContent33MomentKey(moments)) { index ->
                                val moment = moments[index]
                                Text(moment.time, color = colors.onSurfaceVariant.copy(alpha = 0.42f), fontSize = 11.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(start = 10.dp))
                                MarkdownText(moment.body, Modifier.fillMaxWidth(), colors.onSurface, colors.primary)
                            }
                            lazy.item { MobileImprintContent33Editor(review, colors, editText, editing, blocked, gallery, galleryIndex) }
                        } else {
                            // When richMoments returns null, the whole review is shown by the
                            // fallback item instead of per-moment items; the footer is added in
                            // both cases.
                            MobileImprintHistoryRules.richMoments(review.content, descending.value)?.let { moments ->
                                lazy.items(moments.size, key = MobileImprintContent33RichKey(moments)) { index ->
                                    MobileImprintContent33RichItemContent(moments[index], imageOrigin)
                                }
                            } ?: lazy.item { MobileImprintContent33RichFallback(review, imageOrigin) }
                            lazy.item { MobileImprintGalleryRow(colors, review, gallery, galleryIndex)(this) }
                        }
                    } else {
                        lazy.item { MobileImprintEmptyNote(colors)(this) }
                    }
                }
                // The action bar, history and paging controls appear only after the main state has
                // loaded, in either layout.
                if (state.loaded) {
                    lazy.item { MobileImprintContent33ActionBar(colors, modernLayout, exportOpen, board, preferences, account) }
                    // Caps the visible cards at historyLimit, so 25 cards with a limit of 20 show
                    // 20, and take returns every card when the limit exceeds the size.
                    val list = history.take(state.historyLimit)
                    // Board mode lays the history cards out two per row.
                    if (board.value) {
                        // chunked(2) pairs the cards into rows and leaves a single card in the
                        // last row when the count is odd, so 5 cards become rows of 2, 2 and 1.
                        val rows = list.chunked(2)
                        lazy.items(rows.size, key = MobileImprintContent33ChunkKey(rows)) { index ->
                            MobileImprintItemContent(rows, imprintCutoff, imprintMember, state, imageOrigin, blocked, swipedKey, onMembership, modernLayout, pendingReaderDay, onDay)(this, index)
                        }
                    } else {
                        lazy.items(list.size, key = MobileImprintContent33CardKey(list)) { index ->
                            MobileImprintContent33CardItemContent(list[index], modernLayout, blocked, swipedKey, pendingEditDay, onDay, deleteConfirmDay, state, imageOrigin, onMembership, imprintCutoff, imprintMember, pendingReaderDay)
                        }
                    }
                    state.historyError?.let { error ->
                        lazy.item { MobileImprintContent33HistoryErrorBanner(error, onMoreHistory) }
                    }
                    if (state.historyLoading) {
                        lazy.item { MobileImprintContent33HistoryLoading(colors) }
                    }
                    if (state.historyFrom.isNotBlank()) {
                        lazy.item { MobileImprintContent33HistoryFrom(state, colors) }
                    }
                    // Load more shows while historyCursor is non-null or while the limit holds
                    // cards back, so 25 cards with a limit of 20 show it even when the cursor is
                    // null.
                    if (state.historyCursor != null || history.size > state.historyLimit) {
                        lazy.item { MobileImprintContent33LoadMore(onMoreHistory, blocked, state, colors) }
                    }
                }
            }
        }
}
