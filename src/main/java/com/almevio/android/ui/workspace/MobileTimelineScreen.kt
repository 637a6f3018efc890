/*
 * Wraps the timeline screen's Compose state holders in small typed read and write helpers and
 * builds a few screen actions on top of them. setWeek keeps the week-maximized flag both in memory
 * and in SharedPreferences. openQuick either saves a quick button at once in a coroutine or fills
 * the add form from it, with quickBusy guarding against overlapping saves. refresh reloads
 * records, tasks and the open-record store for the current date, then bumps a counter.
 * MobileTimelineScreen, the 时间轴 tab, holds these states and draws MobileTimelineContent.
 */
package com.almevio.android.ui.workspace

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import com.almevio.android.ui.recordedit.RecordEditScreen
import com.almevio.android.utils.TokenManager
import com.google.gson.JsonObject
import com.almevio.android.data.model.QuickButton
import com.almevio.android.data.model.TimeRecord
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.almevio.android.ui.me.MobileOverview
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import com.almevio.android.data.model.Todo
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset

/**
 * Each helper only reads or assigns the holder's value, so callers pass the holder itself rather
 * than a snapshot.
 */
private fun readDate(state: MutableState<String>): String = state.value

private fun readFlag1(state: MutableState<Boolean>): Boolean = state.value

private fun writeFlag1(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readWeekMax(state: MutableState<Boolean>): Boolean = state.value

private fun writeWeekMax(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readFlag2(state: MutableState<Boolean>): Boolean = state.value

private fun writeFlag2(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readIndex(state: MutableIntState): Int = state.intValue

private fun writeIndex(state: MutableIntState, value: Int) {
    state.intValue = value
}

// Stores the week-maximized choice per account.
internal fun setWeek(preferences: SharedPreferences, account: String, weekMax: MutableState<Boolean>, value: Boolean) {
    // The in-memory flag changes first, so the screen reflects the choice before the preference
    // write lands; apply() commits asynchronously without blocking.
    writeWeekMax(weekMax, value)
    // The key is built per account, so account "a" is stored under "week:a" and accounts never
    // share the flag.
    preferences.edit().putBoolean("week:$account", value).apply()
}

private fun readOptionalInt(state: MutableState<Int?>): Int? = state.value

private fun readTaskRow(state: MutableState<MobileTaskRow?>): MobileTaskRow? = state.value

private fun readRecord(state: MutableState<TimeRecord?>): TimeRecord? = state.value

private fun readRepeatDraft(state: MutableState<MobileRepeatDraft?>): MobileRepeatDraft? = state.value

private fun readStartMillis(state: MutableState<Long?>): Long? = state.value

private fun readEndMillis(state: MutableState<Long?>): Long? = state.value

private fun readTitle(state: MutableState<String>): String = state.value

private fun readTags(state: MutableState<List<String>>): List<String> = state.value

private fun readRating(state: MutableIntState): Int = state.intValue

private fun readRatingBoxed(state: MutableState<Int?>): Int? = state.value

private fun readTimeMillis(state: MutableState<Long?>): Long? = state.value

private fun readQuickButtons(state: MutableState<List<QuickButton>>): List<QuickButton> = state.value

private fun readQuickError(state: MutableState<String?>): String? = state.value

private fun writeQuickError(state: MutableState<String?>, value: String?) {
    state.value = value
}

private fun writeStartMillis(state: MutableState<Long?>, value: Long?) {
    state.value = value
}

private fun writeEndMillis(state: MutableState<Long?>, value: Long?) {
    state.value = value
}

private fun writeTimeMillis(state: MutableState<Long?>, value: Long?) {
    state.value = value
}

private fun writeTitle(state: MutableState<String>, value: String) {
    state.value = value
}

private fun writeTags(state: MutableState<List<String>>, value: List<String>) {
    state.value = value
}

private fun writeRating(state: MutableIntState, value: Int) {
    state.intValue = value
}

private fun writeRatingBoxed(state: MutableState<Int?>, value: Int?) {
    state.value = value
}

private fun readQuickBusy(state: MutableState<Boolean>): Boolean = state.value

private fun writeQuickBusy(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readAdding(state: MutableState<Boolean>): Boolean = state.value

private fun writeAdding(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readFlag3(state: MutableState<Boolean>): Boolean = state.value

private fun writeFlag3(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readJsonItems(state: MutableState<List<JsonObject>>): List<JsonObject> = state.value

private fun readText1(state: MutableState<String>): String = state.value

private fun readPlanBlock(state: MutableState<MobilePlanBlock?>): MobilePlanBlock? = state.value

// Resets the add form to empty values and closes it.
internal fun clearAdding(
    startMillis: MutableState<Long?>,
    endMillis: MutableState<Long?>,
    timeMillis: MutableState<Long?>,
    title: MutableState<String>,
    tags: MutableState<List<String>>,
    rating: MutableIntState,
    ratingBoxed: MutableState<Int?>,
    adding: MutableState<Boolean>
) {
    // Every form field goes back to its empty value, with the adding flag set false last.
    writeStartMillis(startMillis, null)
    writeEndMillis(endMillis, null)
    writeTimeMillis(timeMillis, null)
    writeTitle(title, "")
    writeTags(tags, emptyList())
    writeRating(rating, 0)
    writeRatingBoxed(ratingBoxed, null)
    writeAdding(adding, false)
}

// A button with a complete time range is saved at once unless fillOnly is set;
// otherwise the form is filled from the button.
private fun openQuick(
    scope: CoroutineScope,
    quickBusy: MutableState<Boolean>,
    startMillis: MutableState<Long?>,
    endMillis: MutableState<Long?>,
    timeMillis: MutableState<Long?>,
    title: MutableState<String>,
    tags: MutableState<List<String>>,
    rating: MutableIntState,
    ratingBoxed: MutableState<Int?>,
    adding: MutableState<Boolean>,
    date: MutableState<String>,
    recorder: MobileQuickRecorder,
    model: MobileWorkspaceViewModel,
    quickError: MutableState<String?>,
    button: QuickButton,
    fillOnly: Boolean = false
) {
    // While a quick save is running, any further tap is ignored, including fill-only taps.
    if (readQuickBusy(quickBusy)) return
    // A null useTimeRange counts as enabled because only an explicit false disables it; both times
    // must also be non-blank.
    if (!fillOnly && button.useTimeRange != false && button.startTime.isNotBlank() && button.endTime.isNotBlank()) {
        // The date is read once before launching, so changing the date mid-save does not move the
        // saved record or the refresh to another day.
        val capturedDate = readDate(date)
        // Busy is set before the coroutine starts, so a second tap in the same frame already hits
        // the guard.
        writeQuickBusy(quickBusy, true)
        scope.launch {
            try {
                recorder.save(button, capturedDate)
                // Listeners are notified, then records for the captured date are reloaded, and any
                // earlier quick error is cleared only after both succeed.
                MobileRecordEvents.changed()
                model.refreshRecords(capturedDate)
                writeQuickError(quickError, null)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // An exception without a message falls back to a fixed text, so the error state is
                // never left null after a failure.
                writeQuickError(quickError, e.message ?: "保存未确认，请刷新核对")
            } finally {
                // Busy is cleared on success, failure and cancellation alike.
                writeQuickBusy(quickBusy, false)
            }
        }
    } else {
        // The previous draft is wiped first so fields the button does not set, such as the single
        // time and boxed rating, start empty.
        clearAdding(startMillis, endMillis, timeMillis, title, tags, rating, ratingBoxed, adding)
        writeTitle(title, button.name)
        writeTags(tags, button.tags)
        // Out-of-range ratings are clamped, so 7 becomes 5 and -1 becomes 0.
        writeRating(rating, button.rating.coerceIn(0, 5))
        val range = if (button.useTimeRange != false && button.startTime.isNotBlank() && button.endTime.isNotBlank()) {
            // If the range cannot be built from the date and the two times, runCatching turns the
            // failure into null and the defaults below apply instead.
            runCatching { MobileRecordTimeRules.range(readDate(date), button.startTime, button.endTime) }.getOrNull()
        } else {
            null
        }
        // The defaults are computed even when a range exists, and are only used if range is null.
        val defaults = MobileSupplementRules.defaults(MobilePlanRules.date(readDate(date), 720))
        writeStartMillis(startMillis, if (range != null) range.first else defaults.first)
        // Start and end both come from the same source, so a valid range is never mixed with
        // default values.
        writeEndMillis(endMillis, if (range != null) range.second else defaults.second)
    }
}

internal fun refresh(
    model: MobileWorkspaceViewModel,
    store: MobileOpenRecordStore,
    date: MutableState<String>,
    refreshIndex: MutableIntState
) {
    model.refreshRecords(readDate(date))
    model.refreshTasks(false, readDate(date))
    store.refresh()
    // The counter rises on every call, for example 3 to 4, so anything keyed on refreshIndex sees
    // a new value even when the date is unchanged.
    writeIndex(refreshIndex, readIndex(refreshIndex) + 1)
}

private fun readFlag4(state: MutableState<Boolean>): Boolean = state.value

private fun writeFlag4(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readFlag5(state: MutableState<Boolean>): Boolean = state.value

private fun writeFlag5(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readText2(state: MutableState<String>): String = state.value

private fun readText3(state: MutableState<String>): String = state.value

private fun readStringSet(state: MutableState<Set<String>>): Set<String> = state.value

/** A record chosen for "复刻到现在": the same content and tags, ending now. */
data class MobileRepeatDraft(val record: TimeRecord)

/**
 * The 时间轴 tab: one day of records and dated todos (list, hour grid or week), the date picker,
 * the record editor and the delete prompt. onTimelineClick opens the tools; autoPlaceMarkers is
 * the membership prompt's target.
 */
@Composable
fun MobileTimelineScreen(onTimelineClick: () -> Unit = {}, autoPlaceMarkers: () -> Unit = {}) {
    val context = LocalContext.current
    val model: MobileWorkspaceViewModel = viewModel(key = "timeline")
    val openRecord = remember { MobileOpenRecordStore.get(context) }
    val dayState = model.day.collectAsState()
    val tasks = model.tasks.collectAsState()
    val openState = openRecord.state.collectAsState()
    val preferences = remember { context.getSharedPreferences("mobile_timeline", Context.MODE_PRIVATE) }
    val account = remember { TokenManager(context).user?.id?.toString() ?: "guest" }
    val date = remember { mutableStateOf(MobileWorkspaceRules.today()) }
    val hourly = remember { mutableStateOf(false) }
    val weekMode = remember { mutableStateOf(preferences.getBoolean("week:$account", false)) }
    val weekReload = remember { mutableIntStateOf(0) }
    val editing = remember { mutableStateOf<Int?>(null) }
    val deleting = remember { mutableStateOf<TimeRecord?>(null) }
    val picking = remember { mutableStateOf(false) }
    // The search is open while non-null, holding the tag it opened with.
    val searching = remember { mutableStateOf<String?>(null) }
    val adding = remember { mutableStateOf<Long?>(null) }
    val addingEnd = remember { mutableStateOf<Long?>(null) }
    val addingGapEnd = remember { mutableStateOf<Long?>(null) }
    val addingText = remember { mutableStateOf("") }
    val addingTags = remember { mutableStateOf<List<String>>(emptyList()) }
    val addingRating = remember { mutableIntStateOf(0) }
    val addingTodo = remember { mutableStateOf<Int?>(null) }
    val recordTimer = remember { mutableStateOf(false) }
    val onDate = remember { MobileTimelineSelectDate(preferences, account, weekMode, adding, addingEnd, addingGapEnd, addingText, addingTags, addingRating, addingTodo, recordTimer, date) }

    LaunchedEffect(date.value) {
        model.refreshRecords(date.value)
        model.refreshTasks(false, date.value)
    }
    // Coming back to the tab reloads the shown day.
    val owner = LocalLifecycleOwner.current
    DisposableEffect(owner) {
        val observer = LifecycleEventObserver { _, event -> if (event == Lifecycle.Event.ON_RESUME) refresh(model, openRecord, date, weekReload) }
        owner.lifecycle.addObserver(observer)
        MobileTimelineScreenObserverDisposable(owner, observer)
    }

    MobileTimelineContent(
        date = date.value,
        state = dayState.value,
        tasks = tasks.value,
        hourly = hourly.value,
        onHourly = { hourly.value = it },
        onDate = onDate,
        onPickDate = { picking.value = true },
        onRefresh = MobileTimelineRefreshAction(model, openRecord, date, weekReload),
        onTools = onTimelineClick,
        onMembership = autoPlaceMarkers,
        onOpen = { item ->
            // A gap's "补一条" opens 记一笔 over the gap, which can then be filled slice by slice.
            if (item.gap) { adding.value = item.start; addingEnd.value = item.end; addingGapEnd.value = item.end }
            item.record?.id?.let { MobileTimelineSetEditing(editing)(it) }
        },
        onCreate = { at -> adding.value = at },
        onDelete = { deleting.value = it },
        ongoing = openState.value.open,
        onSelectedRange = { range -> adding.value = range.first; addingEnd.value = range.second },
        onSearch = { searching.value = "" },
        weekMode = weekMode.value,
        onWeek = { setWeek(preferences, account, weekMode, it) },
        onSearchTag = { searching.value = it },
    )

    searching.value?.let { tag ->
        MobileTimelineSearch(tag, { searching.value = null }, { day -> searching.value = null; onDate(day) }, autoPlaceMarkers)
    }

    if (picking.value) {
        TimarkinDatePickerDialog(date.value, { picking.value = false }) { day -> picking.value = false; onDate(day) }
    }
    editing.value?.let { id ->
        RecordEditScreen(
            recordId = id,
            onSaved = MobileTimelineScreenCloseEditAction(editing, model, openRecord, date, weekReload),
            onDismiss = MobileTimelineScreenCancelEditAction(editing),
        )
    }
    // A tap on empty time (or a dragged range) opens "记一笔" at that time; saving reloads the day.
    adding.value?.let { start ->
        MobileSupplementDialog(
            day = MobilePlanRules.date(date.value, 720),
            start = start,
            end = addingEnd.value,
            gapEnd = addingGapEnd.value,
            initialContent = addingText.value,
            initialTags = addingTags.value,
            todoId = addingTodo.value,
            initialTimer = recordTimer.value,
            initialRating = addingRating.intValue,
            onDismiss = { clearAdding(adding, addingEnd, addingGapEnd, addingText, addingTags, addingRating, addingTodo, recordTimer) },
            onSuccess = {
                clearAdding(adding, addingEnd, addingGapEnd, addingText, addingTags, addingRating, addingTodo, recordTimer)
                refresh(model, openRecord, date, weekReload)
            },
        )
    }
    deleting.value?.let { record ->
        AlertDialog(
            onDismissRequest = MobileTimelineScreenCancelDeleteAction(deleting),
            title = { Text("删除这条记录？") },
            text = { Text(record.content) },
            confirmButton = { TextButton(onClick = MobileTimelineScreenDeleteRecordAction(record, deleting, model, openRecord, date, weekReload)) { Text("删除") } },
            dismissButton = { TextButton(onClick = MobileTimelineScreenCancelDeleteAction(deleting)) { Text("取消") } },
        )
    }
}

/*
 * Renders one day of the timeline: it derives the selected day's millis and title text from the
 * date string, merges that day's records, tasks, ongoing record and planned blocks into one item
 * list, and draws it as a list, an hourly grid or a week board. The screen only reads its flags
 * and state; every toggle, tap and menu action goes back to the caller through callbacks. The only
 * state it keeps itself is menu visibility.
 */
/**
 * Day timeline screen: a top bar with the day title, a back-to-today pill, date picker,
 * day/week and list/hourly toggles and an overflow menu, above a lazy list of the day's items.
 */
@Composable
fun MobileTimelineContent(
    date: String,
    state: MobileDayState,
    tasks: MobileTasksState,
    hourly: Boolean,
    onHourly: (Boolean) -> Unit,
    onDate: (String) -> Unit,
    onPickDate: () -> Unit,
    onRefresh: () -> Unit,
    onTools: () -> Unit,
    onMembership: () -> Unit,
    onOpen: (MobileTimelineItem) -> Unit,
    onCreate: (Long) -> Unit,
    onDelete: (TimeRecord) -> Unit = {},
    onRepeat: (TimeRecord) -> Unit = {},
    openBanner: @Composable () -> Unit = {},
    ongoing: MobileOpenRecord? = null,
    onSelectedRange: ((Pair<Long, Long>) -> Unit)? = null,
    planned: List<MobilePlanBlock>? = null,
    planError: String? = null,
    quickSection: @Composable () -> Unit = {},
    onSearch: () -> Unit = {},
    weekMode: Boolean = false,
    onWeek: (Boolean) -> Unit = {},
    weekBoard: @Composable () -> Unit = {},
    hasQuick: Boolean = false,
    onOpenQuick: () -> Unit = {},
    tagColors: Map<String, String> = emptyMap(),
    hasOpenBanner: Boolean = false,
    onSearchTag: (String) -> Unit = {},
    weekRecordedDays: Set<String> = emptySet(),
) {
    // ListGrid shown as a tappable pill, revealed as a sheet on tap; reset whenever the day changes.
    val showList = remember(date) { mutableStateOf(false) }
    // Unlike showList this has no key, so an open menu is not reset when the date changes.
    var menuOpen by remember { mutableStateOf(false) }
    val scheme = MaterialTheme.colorScheme
    // Later checks compare this to date by plain string equality, so a match needs identical text.
    val today = MobileWorkspaceRules.today()
    // Parses the day in the default time zone, so the result is 00:00 local time on that day; tap
    // positions in the hourly grid are offsets from this value.
    val selectedMillis =
        SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date)?.time
            ?: System.currentTimeMillis()
    val monday =
        MobileOverview.day(
            MobileOverview.week(selectedMillis).start,
        )
    // Tasks fall back to an empty list when the map has no entry for this day.
    val dayRecords = state.on(date)
    val dayTasks = tasks.days[date].orEmpty()
    val items =
        mobileTimelineItems(date, dayRecords, dayTasks, now = System.currentTimeMillis(), ongoing = ongoing, planned = planned, allTodos = tasks.all)
    // Records count as loaded only when the state was loaded for this exact day, so data still
    // held for a previous day shows the loading placeholder rather than being treated as this
    // day's.
    val loaded = state.loaded && state.day == date
    // Nearby days get relative words: if date equals addDays(today, -1), the label is "昨天"
    // (yesterday). Any other day gets month and day text.
    val timelineLabel = when (date) {
        today -> "今天"
        MobileWorkspaceRules.addDays(today, -1) -> "昨天"
        MobileWorkspaceRules.addDays(today, 1) -> "明天"
        else -> SimpleDateFormat("M月d日", Locale.SIMPLIFIED_CHINESE).format(Date(selectedMillis))
    }
    // The full year-month-day title is shown only next to the label for today.
    val fullTitle =
        SimpleDateFormat(
            "yyyy年M月d日",
            Locale.SIMPLIFIED_CHINESE,
        ).format(Date(selectedMillis))
    // Days of the loaded records, used to mark recorded days in the week strip.
    val daysWithRecords =
        remember(state.records) {
            // Records whose startTime does not parse are dropped by mapNotNull instead of failing
            // the set. The block reruns only when state.records changes.
            state.records.mapNotNull { record ->
                MobileOverview.timestamp(record.startTime)?.let { MobileOverview.day(it) }
            }.toSet()
        }
    // The transparent container and zero insets mean the Scaffold adds no background or system-bar
    // padding, so inner only carries the top bar's height.
    Scaffold(
        topBar = {
            // Top bar: day title, back-to-today pill, date picker, view toggles and overflow menu.
            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 14.dp, vertical = 6.dp),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Weight 1 lets the title take all leftover width, which pushes the buttons to the
                // end. Bottom alignment lines the small full title up with the base of the large
                // label.
                Row(Modifier.weight(1f), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Bottom) {
                    Text(timelineLabel, color = scheme.onSurface, fontSize = 19.sp, fontWeight = FontWeight.ExtraBold, softWrap = false, maxLines = 1)
                    if (date == today) Text(fullTitle, color = scheme.onSurfaceVariant, fontSize = 11.sp, maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.padding(bottom = 2.dp))
                }
                // The back-to-today pill appears only away from today and sends today's string
                // through onDate.
                if (date != today) {
                    Surface(
                        shape = RoundedCornerShape(999.dp),
                        color = scheme.primary.copy(alpha = 0.11f),
                        onClick = { onDate(today) },
                    ) {
                        Text("回到今天", color = scheme.primary, fontSize = 11.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.padding(horizontal = 9.dp, vertical = 4.dp))
                    }
                }
                // The picker itself lives with the caller. This button only fires onPickDate.
                Surface(
                    shape = RoundedCornerShape(10.dp),
                    color = scheme.surface.copy(alpha = 1f),
                    border = BorderStroke(0.5.dp, scheme.outlineVariant),
                    onClick = onPickDate,
                ) { Icon(Icons.Filled.CalendarMonth, "选择日期", modifier = Modifier.padding(7.dp).size(16.dp)) }
                Surface(
                    shape = RoundedCornerShape(10.dp),
                    color = scheme.surface.copy(alpha = 1f),
                    border = BorderStroke(0.5.dp, scheme.outlineVariant),
                ) {
                    Row {
                        // In week mode the label reads "日" (day), otherwise "周" (week). Tapping
                        // sends the negated flag, and the caller decides whether to apply it.
                        Text(if (weekMode) "日" else "周", color = scheme.onSurface, fontSize = 10.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.clickable { onWeek(!weekMode) }.padding(6.dp))
                        // The hourly flag works the same way, flipped through onHourly.
                        Text(if (hourly) "文" else "横", color = scheme.onSurface, fontSize = 10.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.clickable { onHourly(!hourly) }.padding(6.dp))
                    }
                }
                // The Box anchors the dropdown to the overflow button.
                Box {
                    IconButton(
                        onClick = { menuOpen = true },
                        modifier = Modifier.size(32.dp),
                    ) { Text("…", fontWeight = FontWeight.Bold) }
                    DropdownMenu(
                        expanded = menuOpen,
                        onDismissRequest = { menuOpen = false },
                        modifier = Modifier.background(scheme.surface.copy(alpha = 1f))
                    ) {
                        // Each entry closes the menu before running its callback.
                        DropdownMenuItem({ Text("刷新") }, { menuOpen = false; onRefresh() })
                        DropdownMenuItem({ Text("工具") }, { menuOpen = false; onTools() })
                    }
                }
            }
        },
        containerColor = Color.Transparent,
        contentWindowInsets = WindowInsets(0, 0, 0, 0),
    ) { inner ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(inner),
            contentPadding = PaddingValues(start = 14.dp, top = 2.dp, end = 14.dp, bottom = 104.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            // The rows come from the item builder, which also draws the date strip, the locked-day
            // prompt, the header with search and the error, loading and empty rows.
            content = MobileTimelineContentItemsLambda(
                weekMode, state, date, hasOpenBanner, tasks, planError, loaded, items, hourly, weekBoard, onDate, scheme,
                monday, today, weekRecordedDays, daysWithRecords, dayRecords, onMembership, quickSection,
                openBanner, onSearch, hasQuick, onOpenQuick, showList, tagColors, onRefresh, onCreate, selectedMillis, onOpen,
                { range -> if (range != null) onSelectedRange?.invoke(range) }, onRepeat, onSearchTag, onDelete,
            ),
        )
    }
}

// Builds the sorted timeline items for one day from records, todos, an ongoing record and planned blocks.
fun mobileTimelineItems(
    date: String,
    records: List<TimeRecord>,
    todos: List<Todo>,
    now: Long,
    ongoing: MobileOpenRecord?,
    planned: List<MobilePlanBlock>?,
    allTodos: List<Todo>,
): List<MobileTimelineItem> {
    // Day bounds serve only as the fallback start and the end of the trailing gap for past days.
    val bounds = MobileRecordTimeRules.bounds(date)
    val facts = records.mapNotNull { item ->
        val start = MobileOverview.timestamp(item.startTime)
        val end = MobileOverview.timestamp(item.endTime)
        if (start == null || end == null) {
            null
        } else {
            // Records that clip to nothing on this date are dropped; show holds the visible start
            // and end.
            MobileRecordTimeRules.clip(start, end, date)?.let { show ->
                val attachedTodo = todos.find { todo -> todo.id == item.todoId }
                val title = if (
                    attachedTodo != null &&
                    item.content.trim() == attachedTodo.title.trim()
                ) {
                    MobileWorkspaceRules.recordingTitle(attachedTodo, todos)
                } else {
                    item.content
                }
                MobileTimelineItem(
                    key = "r${item.id ?: item.startTime}",
                    start = show.first,
                    end = show.second,
                    title = title,
                    record = item,
                )
            }
        }
    }.toMutableList()

    val timed = facts.map { item ->
        MobileTimelineRules.Interval(item.key, item.start, item.end)
    }
    // The current moment is passed to gap detection only for today with nothing running, otherwise
    // null.
    val liveNow = if (
        ongoing == null &&
        date == MobileOverview.day(now)
    ) now else null

    val unknown = MobileTimelineRules.gaps(timed, liveNow).toMutableList()
    // The stretch after the last record, or from day start if there are none, becomes a gap when
    // it is at least 300000 ms (5 minutes) long. A last end 8 minutes before day end adds a gap; 3
    // minutes adds none.
    if (date < MobileOverview.day(now)) {
        val from = facts.maxOfOrNull { item -> item.end } ?: bounds.first
        if (bounds.second - from >= 5L * 60L * 1000L) {
            unknown += MobileTimelineRules.Gap(from, bounds.second)
        }
    }
    facts += unknown.mapIndexed { index, item ->
        MobileTimelineItem(
            key = "g$index",
            start = item.start,
            end = item.end,
            title = "没有记录 · 补一条",
        )
    }
    if (date == MobileOverview.day(now) && ongoing != null) {
        ongoing.start
            ?.takeIf { value -> value <= now }
            ?.let { start ->
                val dayStart = SimpleDateFormat("yyyy-MM-dd", Locale.US)
                    .parse(date)
                    ?.time ?: start
                // Clamps an entry started on an earlier day to this date's midnight. Starts later
                // than now are skipped.
                val begin = maxOf(start, dayStart)
                facts += MobileTimelineItem(
                    key = "open",
                    start = begin,
                    end = now,
                    title = ongoing.title,
                    running = true,
                )
            }
    }
    if (planned != null) {
        facts += planned.map { block ->
            val attachedTodo = allTodos.find { todo ->
                todo.id == block.todoId
            }
            MobileTimelineItem(
                key = "p${block.key}",
                start = block.start,
                end = block.end,
                title = block.title,
                task = attachedTodo,
                plan = block,
            )
        }
    } else {
        val datedReminders = MobileWorkspaceRules.roots(todos)
            .filter { todo ->
                MobileWorkspaceRules.open(todo) &&
                    MobileWorkspaceRules.time(todo).isNotBlank()
            }
            .mapNotNull { todo ->
                MobileWorkspaceRules.interval(todo, date)?.let { span ->
                    MobileTimelineItem(
                        key = "t${todo.id}",
                        start = span.first,
                        end = span.second,
                        title = todo.title,
                        task = todo,
                    )
                }
            }
        facts += datedReminders
    }
    // Gaps sort by their end and other items by their start, with ties broken by key.
    return facts.sortedWith(
        compareBy<MobileTimelineItem> { item ->
            if (item.gap) item.end else item.start
        }.thenBy { item ->
            item.key
        },
    )
}

/*
 * Draws one entry of a vertical timeline as a Compose row: a vertical rail painted behind the row,
 * a node column and a card on the right. A gap item takes an early branch and shows a faint prompt
 * card that invokes onClick when tapped. Any other item gets a node circle and a card with its
 * title, time text and chips. For record items the card also shows tags, duration, rating and
 * image count. Tap and menu actions only report upward through the onClick, onDelete, onRepeat and
 * onTagClick callbacks. The only local state is the menu flag, which a long press on a record
 * sets.
 */
// One row of the timeline: the rail with its node, the time text, tags and a long-press options menu.
@OptIn(ExperimentalLayoutApi::class, ExperimentalFoundationApi::class, ExperimentalMaterial3Api::class)
@Composable
internal fun MobileTimelineCard(
    item: MobileTimelineItem,
    tagColors: Map<String, String> = emptyMap(),
    isLast: Boolean = false,
    isToday: Boolean = false,
    onClick: () -> Unit,
    onDelete: () -> Unit,
    onRepeat: () -> Unit,
    onTagClick: (String) -> Unit = {}
) {
    // Keyed on item.key, so the open flag resets when this slot is recomposed with a different
    // item instead of carrying an open menu over to it.
    var menu by remember(item.key) { mutableStateOf(false) }
    // A new formatter is built on every recomposition and uses the device's default time zone;
    // "HH" is 24-hour, so a start at 2:05 pm renders as "14:05".
    val timeText = SimpleDateFormat("HH:mm", Locale.US).format(Date(item.start))
    // The end is formatted relative to the day of the start, not the day of the end, by
    // MobileRecordTimeRules.clock.
    val endText = MobileRecordTimeRules.clock(item.end, MobileOverview.day(item.start), true)
    val rangeText = "$timeText – $endText"
    val rail = MaterialTheme.colorScheme.primary.copy(alpha = 0.22f)
    val railWidth = 1.5.dp
    val railLeft = 9.dp
    // Records and running items get a solid node; anything else gets an opaque surface fill, which
    // leaves only the primary border visible as a ring.
    val nodeColor: Color =
        if (item.record != null || item.running) MaterialTheme.colorScheme.primary
        else MaterialTheme.colorScheme.surface.copy(alpha = 1f)
    // Gap rows have their own layout and return early, so none of the card, chip or menu code
    // below runs for them.
    if (item.gap) {
        // Only the final gap on today's timeline uses the start-time-only wording; every other gap
        // shows the full start–end range.
        val gapText = if (isToday && isLast) {
            "$timeText 之后还没记 · 补一条"
        } else {
            "$rangeText 没有记录 · 补一条"
        }
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .drawBehind {
                    // The rail is drawn only from the top to half the row height, so it visibly
                    // stops inside the gap row.
                    val x = railLeft.toPx()
                    drawLine(
                        rail,
                        Offset(x, 0f),
                        Offset(x, size.height * 0.5f),
                        strokeWidth = railWidth.toPx()
                    )
                },
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // This matches the 24dp node column of normal rows, so gap cards line up with record
            // cards.
            Spacer(modifier = Modifier.width(24.dp))
            Surface(
                modifier = Modifier.weight(1f),
                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.035f),
                shape = RoundedCornerShape(14.dp),
                border = BorderStroke(0.5.dp, MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.45f)),
                onClick = onClick
            ) {
                Text(
                    gapText,
                    modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 12.sp
                )
            }
        }
        // Without this return a gap item would also render as a normal card below its prompt.
        return
    }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .drawBehind {
                // The rail starts 18dp down, near the node that sits 13dp below the top. It runs
                // 10dp past the row's bottom edge so it bridges the spacing into the next row.
                val x = railLeft.toPx()
                val top = 18.dp.toPx()
                // The last item draws no rail, so the line ends at its node.
                if (!isLast) {
                    drawLine(
                        rail,
                        Offset(x, top),
                        Offset(x, size.height + 10.dp.toPx()),
                        strokeWidth = railWidth.toPx()
                    )
                }
            },
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        Box(modifier = Modifier.width(24.dp).padding(top = 13.dp), contentAlignment = Alignment.TopCenter) {
            Surface(
                modifier = Modifier.size(12.dp),
                shape = CircleShape,
                color = nodeColor,
                border = BorderStroke(2.dp, MaterialTheme.colorScheme.primary),
                content = {}
            )
        }
        Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
            // A tap always calls onClick. A long press opens the menu only when the item has a
            // record, so tasks, gaps and running items without a record never show it.
            Surface(
                modifier = Modifier
                    .fillMaxWidth()
                    .combinedClickable(
                        onClick = onClick,
                        onLongClick = { if (item.record != null) menu = true }
                    ),
                shape = RoundedCornerShape(16.dp),
                color = if (item.running) MaterialTheme.colorScheme.primary else if (item.task != null) Color.Transparent else MaterialTheme.colorScheme.surface.copy(alpha = 1f),
                border = BorderStroke(0.5.dp, MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.35f))
            ) {
                Column(modifier = Modifier.padding(horizontal = 13.dp, vertical = 11.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                        // The weight lets the title take the leftover width and wrap, while the
                        // time text keeps its natural width on the right.
                        Text(item.title, modifier = Modifier.weight(1f), color = if (item.running) Color.White else MaterialTheme.colorScheme.onSurface, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                        // A running item shows only its start time with a suffix; finished items
                        // show the full range.
                        Text(if (item.running) "$timeText 开始" else rangeText, color = if (item.running) Color.White.copy(alpha = 0.8f) else MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
                    }
                    FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(5.dp)) {
                        if (item.task != null) {
                            Text("计划 · 待办", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
                        }
                        // Everything in this block appears only for items backed by a record.
                        item.record?.let { record ->
                            val cleanTags = record.tags
                                .map { it.trim() }
                                .filter { it.isNotEmpty() }
                                .distinct()
                            // Keep only the most specific tags: drop a tag when another tag is nested under it.
                            val leafTags = cleanTags
                                .filter { tag ->
                                    cleanTags.none { other -> other != tag && other.startsWith("$tag/") }
                                }
                            // Example: tags ["work", " work/dev ", "work/dev"] trim and dedupe to
                            // ["work", "work/dev"]. "work" is dropped because "work/dev" is nested
                            // under it, leaving one chip labelled "dev".
                            leafTags.forEach { tag ->
                                val color = Color(MobileDonutLayout.tagColor(tag, tagColors))
                                // The chip shows only the last path segment, but onTagClick still
                                // receives the full path.
                                val simpleName = tag.substringAfterLast('/')
                                Box(
                                    modifier = Modifier
                                        .clip(RoundedCornerShape(6.dp))
                                        .background(color.copy(alpha = 0.13f))
                                        .clickable { onTagClick(tag) }
                                        .padding(horizontal = 7.dp, vertical = 2.dp),
                                    contentAlignment = Alignment.TopStart
                                ) {
                                    Text(simpleName, color = color, fontSize = 11.sp, fontWeight = FontWeight.Bold)
                                }
                            }
                            // Milliseconds are converted to fractional minutes before formatting;
                            // a 90-minute record gives 5,400,000 / 60000.0 = 90.0.
                            Text(MobileOverview.duration((item.end - item.start) / 60000.0), modifier = Modifier.align(Alignment.CenterVertically), color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
                            // A null or non-positive rating shows nothing, and values above five
                            // are clamped, so a rating of 7 shows five stars.
                            record.rating?.takeIf { it > 0 }?.let {
                                Text("★".repeat(it.coerceIn(0, 5)), modifier = Modifier.align(Alignment.CenterVertically), color = Color(0xFFE8A33A), fontSize = 12.sp)
                            }
                            if (record.images.isNotEmpty()) {
                                // The image count appears only when the record has at least one
                                // image.
                                Text("图 ${record.images.size}", modifier = Modifier.align(Alignment.CenterVertically), color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
                            }
                        }
                    }
                }
            }
            // The menu sits in the same Box as the card, so it anchors to the card. Each item
            // closes the menu before running its callback, so the menu never stays open behind a
            // dialog or navigation that the callback may start.
            DropdownMenu(
                expanded = menu,
                onDismissRequest = { menu = false },
                modifier = Modifier.background(MaterialTheme.colorScheme.surface.copy(alpha = 1f))
            ) {
                // Edit reuses the card's tap callback rather than having a separate one.
                DropdownMenuItem(text = { Text("编辑") }, onClick = { menu = false; onClick() })
                DropdownMenuItem(text = { Text("复刻到现在") }, onClick = { menu = false; onRepeat() })
                DropdownMenuItem(text = { Text("删除", fontWeight = FontWeight.Bold) }, onClick = { menu = false; onDelete() })
            }
        }
    }
}

/*
 * Provides one-line helpers that read the current value of a Compose State or assign a new value
 * to a MutableState or MutableIntState, so the screen's lambdas pass a holder and a value instead
 * of touching the value property directly. Each write replaces the held value outright and Compose
 * observes it; nothing here copies, merges or checks the new value. A generic rethrow extension
 * throws any Throwable from an expression position.
 */
// Small helper functions used by the screen's lambdas to read a state value or write a new
// one into a state holder.

private fun readDayState(state: State<MobileDayState>): MobileDayState = state.value

private fun readTasksState(state: State<MobileTasksState>): MobileTasksState = state.value

private fun updateText(state: MutableState<String>, value: String) {
    state.value = value
}

/**
 * Writes through intValue, the primitive accessor of MutableIntState, so the Int is stored without
 * boxing.
 */
private fun updateIntSelection(state: MutableIntState, value: Int) {
    state.intValue = value
}

/**
 * A null argument is stored as is; there is no comparison with the previous value before the
 * write.
 */
private fun updateOptionalInt(state: MutableState<Int?>, value: Int?) {
    state.value = value
}

private fun updateTaskRow(state: MutableState<MobileTaskRow>, value: MobileTaskRow) {
    state.value = value
}

private fun updateRecord(state: MutableState<TimeRecord>, value: TimeRecord) {
    state.value = value
}

private fun updateRepeatDraft(state: MutableState<MobileRepeatDraft>, value: MobileRepeatDraft) {
    state.value = value
}

private fun updateSelectedId(state: MutableState<Long?>, value: Long?) {
    state.value = value
}

private fun updateAnchorId(state: MutableState<Long?>, value: Long?) {
    state.value = value
}

private fun updateName(state: MutableState<String>, value: String) {
    state.value = value
}

/**
 * The list is stored by reference, so a later in-place change to a mutable list passed here is not
 * itself a state write.
 */
private fun updateLabels(state: MutableState<List<String>>, value: List<String>) {
    state.value = value
}

private fun updatePageIndex(state: MutableIntState, value: Int) {
    state.intValue = value
}

private fun updateOptionalCount(state: MutableState<Int?>, value: Int?) {
    state.value = value
}

private fun updateOptionalKey(state: MutableState<Long?>, value: Long?) {
    state.value = value
}

private fun updateQuickButtons(state: MutableState<List<QuickButton>>, value: List<QuickButton>) {
    state.value = value
}

private fun updateSearchText(state: MutableState<String>, value: String) {
    state.value = value
}

private fun readOpenRecordState(state: State<MobileOpenRecordState>): MobileOpenRecordState {
    return state.value
}

private fun updateJsonRecords(state: MutableState<List<JsonObject>>, value: List<JsonObject>) {
    state.value = value
}

private fun updateFilter(state: MutableState<String>, value: String) {
    state.value = value
}

private fun updatePlanBlock(state: MutableState<MobilePlanBlock>, value: MobilePlanBlock) {
    state.value = value
}

/**
 * Same body as readSecondIndex; the two differ only in name and both return whatever Int the given
 * state holds.
 */
private fun readFirstIndex(state: State<Int>): Int {
    return state.value
}

private fun readSecondIndex(state: State<Int>): Int {
    return state.value
}

private fun readText(state: State<String>): String {
    return state.value
}

private fun updateTitle(state: MutableState<String>, value: String) {
    state.value = value
}

private fun updateNote(state: MutableState<String>, value: String) {
    state.value = value
}

private fun updateTags(state: MutableState<Set<String>>, value: Set<String>) {
    state.value = value
}

/**
 * T is erased at runtime, so the cast is unchecked and cannot fail; the receiver is thrown
 * unchanged, and the Nothing return type lets a call stand where any type is expected.
 */
private fun <T : Throwable> Throwable.rethrow(): Nothing {
    throw this as T
}
