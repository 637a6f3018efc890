/*
 * The items MobileImprintContent33Scope emits that have no piece of their own: the month
 * calendar, load and error rows, the sort prompt, moments and their inline edit entry, the rich
 * entry's parts, the history action bar, list rows with swipe-to-delete, paging rows and the
 * lazy-list keys.
 */
package com.almevio.android.ui.workspace

import android.content.SharedPreferences
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.almevio.android.data.model.DailyReview
import kotlin.math.roundToInt

/**
 * Shows the text exactly as given, with no markup parsing, at 15sp with a 24sp line height and the
 * passed color.
 */
@Composable
internal fun MarkdownText(text: String, modifier: Modifier, color: Color, linkColor: Color) {
    Text(text, modifier, color = color, fontSize = 15.sp, lineHeight = 24.sp)
}

/** Month view of the written days; a tap opens that day. */
@Composable
internal fun MobileImprintContent33Calendar(
    state: MobileImprintState,
    today: String,
    writtenDates: Set<String>,
    calMonthYm: MutableState<String>,
    onMembership: () -> Unit,
    calendarOpen: MutableState<Boolean>,
    pendingReaderDay: MutableState<String?>,
    onDay: (String) -> Unit,
) {
    // The shown month is calMonthYm when it is set. Otherwise it is the first seven characters of
    // the loaded day (year and month), so a blank calMonthYm follows state.day.
    val ym = calMonthYm.value.ifBlank { state.day.take(7) }
    Column(Modifier.fillMaxWidth().padding(12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // To get the previous month it steps back one day from the 1st. From the 1st of March,
            // one day back is the last day of February, so taking seven characters gives
            // February's key.
            TextButton({ calMonthYm.value = MobileWorkspaceRules.addDays("$ym-01", -1).take(7) }) { Text("‹") }
            Text(ym, Modifier.weight(1f), fontWeight = FontWeight.Bold)
            // The 28th plus 4 days is always in the next month, because every month has 28 to 31
            // days. The button is enabled only while the 31st of the shown month sorts before
            // today. That comparison works because keys are zero-padded, so forward paging stops
            // at today's month.
            TextButton({ calMonthYm.value = MobileWorkspaceRules.addDays("$ym-28", 4).take(7) }, enabled = "$ym-31" < today) { Text("›") }
        }
        (1..31).map { "$ym-%02d".format(it) }.filter { MobileTodoEditorRules.validDay(it) }.chunked(7).forEach { week ->
            Row(Modifier.fillMaxWidth()) {
                // Week rows are seven consecutive days starting at the 1st. They come from
                // formatting 1..31 and dropping what validDay rejects, so columns follow day
                // order, not weekdays.
                week.forEach { day ->
                    Text(
                        day.takeLast(2).toInt().toString(),
                        Modifier.weight(1f).clickable(enabled = day <= today) {
                            pendingReaderDay.value = day
                            calendarOpen.value = false
                            onDay(day)
                        }.padding(6.dp),
                        fontWeight = if (day in writtenDates) FontWeight.ExtraBold else FontWeight.Normal,
                    )
                }
                // Spacers fill out a short last row so its cells keep the same one-seventh width
                // as full rows.
                repeat(7 - week.size) { Spacer(Modifier.weight(1f)) }
            }
        }
    }
}

/**
 * The message uses a fixed red instead of a theme color. The retry button runs the action that
 * MobileImprintRetryAction builds from onRetry.
 */
@Composable
internal fun MobileImprintContent33ErrorBanner(message: String, onRetry: () -> Unit) {
    Row(Modifier.fillMaxWidth().padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(message, Modifier.weight(1f), color = Color(0xFFB3261E), fontSize = 13.sp)
        TextButton(onClick = MobileImprintRetryAction(onRetry)) { Text("重试") }
    }
}

/**
 * A centered 24dp spinner in the primary color. The history list reuses it through
 * MobileImprintContent33HistoryLoading.
 */
@Composable
internal fun MobileImprintContent33Loading(colors: ColorScheme) {
    Box(Modifier.fillMaxWidth().padding(24.dp), contentAlignment = Alignment.Center) {
        CircularProgressIndicator(Modifier.size(24.dp), color = colors.primary, strokeWidth = 2.dp)
    }
}

/** Order of the moments, newest or oldest first, kept per account. */
@Composable
internal fun MobileImprintContent33RichPrompt(colors: ColorScheme, blocked: Boolean, descending: MutableState<Boolean>, preferences: SharedPreferences, account: String) {
    Row(Modifier.fillMaxWidth().padding(horizontal = 10.dp), verticalAlignment = Alignment.CenterVertically) {
        Text("这一天的片刻", Modifier.weight(1f), color = colors.onSurfaceVariant, fontSize = 12.sp)
        // SortOptionsRow builds the sort control from blocked, descending, preferences and
        // account. The trailing () invokes the composable lambda it returns, right here in the
        // row.
        SortOptionsRow(blocked, colors, descending, preferences, account)()
    }
}

/** Opens the full-text editor with the entry's plain text. */
@Composable
internal fun MobileImprintContent33Editor(
    review: DailyReview,
    colors: ColorScheme,
    editText: MutableState<String>,
    editing: MutableState<Boolean>,
    blocked: Boolean,
    gallery: MutableState<List<String>>,
    galleryIndex: MutableIntState,
) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
        // The click copies the plain text of review.content into editText before setting editing.
        // The full-screen editor therefore opens on the current entry. The button is disabled
        // while blocked.
        TextButton(
            onClick = {
                editText.value = MobileImprintRules.plain(review.content)
                editing.value = true
            },
            enabled = !blocked,
        ) { Text("编辑全文", color = colors.primary, fontSize = 12.sp) }
    }
}

@Composable
internal fun MobileImprintContent33RichItemContent(moment: MobileImprintHistoryRules.Moment, imageOrigin: String) {
    Column(Modifier.fillMaxWidth().padding(horizontal = 10.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        // Time, text and images each appear only when not empty. A moment with an empty time, as
        // in the fallback below, shows no time label. Images go into a three-column grid.
        if (moment.time.isNotEmpty()) Text(moment.time, fontSize = 11.sp, fontWeight = FontWeight.Bold)
        val text = MobileImprintRules.plain(moment.body)
        if (text.isNotEmpty()) MarkdownText(text, Modifier.fillMaxWidth(), Color.Unspecified, Color.Unspecified)
        val images = MobileImprintRules.images(moment.body)
        if (images.isNotEmpty()) MobileImprintGridMatrixView(images, 3, imageOrigin) {}
    }
}

/**
 * Wraps the whole review as a single moment with an empty time. All of its text and images show,
 * with no time label.
 */
@Composable
internal fun MobileImprintContent33RichFallback(review: DailyReview, imageOrigin: String) =
    MobileImprintContent33RichItemContent(MobileImprintHistoryRules.Moment("", review.content), imageOrigin)

/** History header: list or board, kept per account. */
@Composable
internal fun MobileImprintContent33ActionBar(
    colors: ColorScheme,
    modern: Boolean,
    exportOpen: MutableState<Boolean>,
    board: MutableState<Boolean>,
    preferences: SharedPreferences,
    account: String,
) {
    Row(Modifier.fillMaxWidth().padding(top = 12.dp), verticalAlignment = Alignment.CenterVertically) {
        Text("往日印记", Modifier.weight(1f), color = colors.onSurface, fontSize = 15.sp, fontWeight = FontWeight.Bold)
        // The pairs are false for list and true for board. The button matching board.value is
        // drawn bold in the primary color. A click runs the action that
        // MobileImprintBoardToggleAction builds with the account's preferences.
        listOf(false to "列表", true to "看板").forEach { (isBoard, label) ->
            TextButton(onClick = MobileImprintBoardToggleAction(isBoard, preferences, account, board)) {
                Text(label, color = if (board.value == isBoard) colors.primary else colors.onSurfaceVariant, fontWeight = if (board.value == isBoard) FontWeight.Bold else FontWeight.Normal)
            }
        }
    }
}

/** One history row; dragging it left reveals delete, which asks through deleteConfirmDay. */
@Composable
internal fun MobileImprintContent33CardItemContent(
    card: MobileImprintHistoryCard,
    modern: Boolean,
    blocked: Boolean,
    swipedKey: MutableState<String?>,
    pendingEditDay: MutableState<String?>,
    onDay: (String) -> Unit,
    deleteConfirmDay: MutableState<String?>,
    state: MobileImprintState,
    imageOrigin: String,
    onMembership: () -> Unit,
    imprintCutoff: String,
    imprintMember: MutableState<MemberRange?>,
    pendingReaderDay: MutableState<String?>,
) {
    // A day is locked only when a cutoff is set, the membership was read as inactive, and the card
    // date sorts before the cutoff. A locked tile drops the imprint and puts the lock notice in
    // photo, which the tile shows when imprint is null.
    val locked = isDayHistoryLocked(imprintCutoff, imprintMember, card.date)
    val tileCard = if (locked) card.copy(imprint = null, photo = "🔒 历史印记完好保存在云端 · 了解会员查看") else card
    // The reveal distance is 72dp converted to pixels. dragOffset is remembered per item and holds
    // the current horizontal shift of the foreground.
    val revealPx = with(LocalDensity.current) { 72.dp.toPx() }
    val dragOffset = remember { androidx.compose.runtime.mutableStateOf(0f) }
    val open = swipedKey.value == card.date
    // open is true while swipedKey names this card. The effect reruns whenever open flips and runs
    // the snap that ImprintSwipeRowSnapTo builds. When another row takes swipedKey, this row
    // reruns with open false.
    LaunchedEffect(open) { ImprintSwipeRowSnapTo(open, revealPx, dragOffset)() }
    Box(Modifier.fillMaxWidth()) {
        // The delete button sits underneath at the right end and is exposed as the foreground
        // shifts. Tapping it only sets deleteConfirmDay, and the screen shows the confirmation
        // dialog. Locked rows get no delete button.
        if (!locked) TextButton(
            onClick = { deleteConfirmDay.value = card.date },
            modifier = Modifier.align(Alignment.CenterEnd),
            enabled = !blocked,
            content = MobileImprintContent34DeleteLabel(androidx.compose.material3.MaterialTheme.colorScheme),
        )
        // The foreground is shifted by dragOffset, rounded to whole pixels. Its opaque surface
        // background covers the delete button while the row is at rest.
        Box(
            Modifier
                .offset { IntOffset(dragOffset.value.roundToInt(), 0) }
                .background(androidx.compose.material3.MaterialTheme.colorScheme.surface)
                .pointerInput(blocked, locked) {
                    if (!blocked && !locked) detectHorizontalDragGestures(
                        onDragEnd = ImprintSwipeRowRelease(revealPx, { swipedKey.value = card.date }, { if (swipedKey.value == card.date) swipedKey.value = null }, dragOffset),
                        onHorizontalDrag = ImprintSwipeRowDrag(revealPx, dragOffset),
                    )
                },
        ) {
            // The click action is rebuilt only when locked, card or modern changes. It also
            // receives onMembership, onDay, swipedKey and pendingReaderDay.
            val onClick = remember(locked, card, modern) {
                RowClickAction(locked, onMembership, modern, card, onDay, swipedKey, pendingReaderDay)
            }
            // Theme and level are looked up by date. A missing entry gives no theme line and level
            // 0, which means no stars. compact is false, so the excerpt runs to six lines.
            MobileImprintHistoryTile(tileCard, state.themes[card.date]?.theme, state.themes[card.date]?.level ?: 0, imageOrigin, !blocked, false, onClick)
        }
    }
}

@Composable
internal fun MobileImprintContent33HistoryErrorBanner(error: String, onMoreHistory: () -> Unit) {
    // The whole error text is the retry target: tapping it calls onMoreHistory again.
    Text(error, Modifier.fillMaxWidth().clickable(onClick = onMoreHistory).padding(12.dp), color = Color(0xFFB3261E), fontSize = 12.sp)
}

@Composable
internal fun MobileImprintContent33HistoryLoading(colors: ColorScheme) = MobileImprintContent33Loading(colors)

@Composable
internal fun MobileImprintContent33HistoryFrom(state: MobileImprintState, colors: ColorScheme) {
    // Tells the user how far back the loaded history reaches, using state.historyFrom.
    Text("已载入 ${state.historyFrom} 以来的印记", Modifier.fillMaxWidth().padding(8.dp), color = colors.onSurfaceVariant, fontSize = 11.sp)
}

@Composable
internal fun MobileImprintContent33LoadMore(onMoreHistory: () -> Unit, blocked: Boolean, state: MobileImprintState, colors: ColorScheme) {
    Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
        // Disabled while blocked or while a history page is loading, so a second tap sends nothing
        // until the current page settles.
        TextButton(onClick = onMoreHistory, enabled = !blocked && !state.historyLoading) { Text("查看更早的印记", color = colors.primary) }
    }
}

/**
 * Keys combine a type prefix, the index and the time. For example, index 2 at 09:30 gives
 * "moment:2:09:30". The index keeps same-time moments distinct, and the prefix keeps them apart
 * from "rich:" keys in the same list.
 */
internal fun MobileImprintContent33MomentKey(moments: List<MobileImprintHistoryRules.Moment>): (Int) -> Any = { "moment:$it:${moments[it].time}" }

internal fun MobileImprintContent33RichKey(moments: List<MobileImprintHistoryRules.Moment>): (Int) -> Any = { "rich:$it:${moments[it].time}" }

/**
 * A board row is keyed by the date of its first card, so every row passed in must be non-empty for
 * first() to succeed.
 */
internal fun MobileImprintContent33ChunkKey(rows: List<List<MobileImprintHistoryCard>>): (Int) -> Any = { "board:${rows[it].first().date}" }

/**
 * Each card row is keyed by MobileImprintHistoryKey, which is computed from the card itself.
 */
internal fun MobileImprintContent33CardKey(list: List<MobileImprintHistoryCard>): (Int) -> Any = { MobileImprintHistoryKey(list[it]) }
