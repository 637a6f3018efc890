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
        onOpen = { item -> item.record?.id?.let { MobileTimelineSetEditing(editing)(it) } },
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
